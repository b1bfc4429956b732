/*
 * Stand-in for the app's HTTP server (the host the code names is not on these machines): a small
 * server on this machine, on the JDK's HttpServer bound to 127.0.0.1 on a free port. The app
 * reaches it when the preference KEY_SERVER_BASE_URL holds baseUrl().
 *
 * Requests (all GET, values in the query string), replies (a JSON object whose "status" is the
 * result code counted from 0; the app reads status + 1):
 *   /mobileregister  username, pwdhash, name, newsletter, tos=1, version, check
 *                    0 OK, 1 e-mail already registered, 2 refused (bad values or check)
 *   /mobilelogin     username, pwdhash, version, check
 *                    0 OK, 2 unknown e-mail or wrong password, 7 teacher account
 *   /gettoken        username, pwdhash, version -> 200 {"token": a custom token the FirebaseAuth
 *                    stand-in accepts} or 403 {"status":2}
 *   /getcoursedetails username, pwdhash, version -> {"status":0, "courseid", "coursecode",
 *                    "coursename", "teachername", "startdate", "enddate" (ms), "introduction"}
 *                    (only "status" when the user is in no course), or {"status":2}
 *   /joincourse      username, pwdhash, coursecode, action=1 join (reply as getcoursedetails)
 *                    or 0 leave ({"status":0}); {"status":2} bad user, {"status":3} no such course
 * check = hex SHA-256 of the other values joined with "|" (username|pwdhash|version[|name]).
 *
 * Users are kept where the app reads them, in the Firebase Realtime Database stand-in:
 * users/{uid} = {username, name, type ("student"/"teacher"), hashpwd}. An account whose node is gone
 * (deleted) no longer exists. The server keeps resultcounts/{uid} = the number of entries of
 * userresults/{uid} (as a server-side trigger would, checked every 100 ms). Joining a course copies
 * the teacher's groups and exercises of that course (exercisegroups/{teacher uid},
 * exercises/{teacher uid} with "course" = the course id) into the user's nodes; leaving marks the
 * copied groups archived. Courses and their members are kept in memory.
 *
 * Use: new LocalServer().start(); baseUrl(); addUser(...) / addCourse(...) for tests; stop().
 */
package com.calrilia.allevik.localserver;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LocalServer {
    public static final int OK = 0;
    public static final int EMAIL_REGISTERED = 1;
    public static final int REFUSED = 2;
    public static final int NO_SUCH_COURSE = 3;
    public static final int TEACHER_ACCOUNT = 7;

    /** The secret of the FirebaseAuth stand-in's custom tokens. */
    private static final String TOKEN_SECRET = "allevik-local-firebase-auth";

    private static final class Course {
        String id;
        String code;
        String name;
        String teacherUid;
        long startDate;
        long endDate;
        String introduction;
        final Set<String> members = new LinkedHashSet<>();
    }

    private final Map<String, Course> courses = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private Thread countKeeper;
    private volatile boolean running;

    public synchronized LocalServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "LocalServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        running = true;
        countKeeper = new Thread(this::keepResultCounts, "LocalServer-resultcounts");
        countKeeper.setDaemon(true);
        countKeeper.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized void stop() {
        running = false;
        if (countKeeper != null) {
            countKeeper.interrupt();
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    /** Adds an account as if registered; returns its uid. */
    public synchronized String addUser(String email, String name, String password, boolean teacher) {
        String uid = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> user = new HashMap<>();
        user.put("username", email);
        user.put("name", name);
        user.put("type", teacher ? "teacher" : "student");
        user.put("hashpwd", sha256Hex(password));
        ref("users/" + uid).setValue(user, null);
        return uid;
    }

    /** Adds a course of the teacher with this e-mail; returns the course id. */
    public synchronized String addCourse(String code, String name, String teacherEmail, long startDate, long endDate,
                                         String introduction) {
        Course course = new Course();
        course.id = "c" + (courses.size() + 1);
        course.code = code;
        course.name = name;
        course.teacherUid = uidOf(teacherEmail);
        course.startDate = startDate;
        course.endDate = endDate;
        course.introduction = introduction;
        courses.put(code, course);
        return course.id;
    }

    /** The uid of the account with this e-mail, or null. */
    public synchronized String uidOf(String email) {
        for (Map.Entry<String, Object> entry : read("users").entrySet()) {
            Object user = entry.getValue();
            if (user instanceof Map && email.equalsIgnoreCase(String.valueOf(((Map<?, ?>) user).get("username")))) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                switch (path) {
                    case "/mobileregister":
                        reply = register(query);
                        break;
                    case "/mobilelogin":
                        reply = login(query);
                        break;
                    case "/gettoken":
                        reply = token(query);
                        if (!reply.has("token")) {
                            code = 403;
                        }
                        break;
                    case "/getcoursedetails":
                        reply = courseDetails(query);
                        break;
                    case "/joincourse":
                        reply = joinCourse(query);
                        break;
                    default:
                        code = 404;
                        reply = status(REFUSED);
                }
            }
        } catch (JSONException | RuntimeException e) {
            code = 500;
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject register(Map<String, String> q) throws JSONException {
        String email = q.get("username");
        String hash = q.get("pwdhash");
        String name = q.get("name");
        if (email == null || !email.contains("@") || hash == null || hash.isEmpty() || name == null
                || !"1".equals(q.get("tos"))
                || !sha256Hex(email + "|" + hash + "|" + q.get("version") + "|" + name).equals(q.get("check"))) {
            return status(REFUSED);
        }
        if (uidOf(email) != null) {
            return status(EMAIL_REGISTERED);
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> user = new HashMap<>();
        user.put("username", email);
        user.put("name", name);
        user.put("type", "student");
        user.put("hashpwd", hash);
        ref("users/" + uid).setValue(user, null);
        return status(OK);
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        String check = sha256Hex(q.get("username") + "|" + q.get("pwdhash") + "|" + q.get("version"));
        if (!check.equals(q.get("check"))) {
            return status(REFUSED);
        }
        String uid = authenticate(q);
        if (uid == null) {
            return status(REFUSED);
        }
        if ("teacher".equals(read("users/" + uid).get("type"))) {
            return status(TEACHER_ACCOUNT);
        }
        return status(OK);
    }

    private JSONObject token(Map<String, String> q) throws JSONException {
        String uid = authenticate(q);
        if (uid == null) {
            return status(REFUSED);
        }
        try {
            byte[] payload = new JSONObject().put("uid", uid).toString().getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TOKEN_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            return new JSONObject().put("token", encoder.encodeToString(payload) + "." + encoder.encodeToString(mac.doFinal(payload)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject courseDetails(Map<String, String> q) throws JSONException {
        String uid = authenticate(q);
        if (uid == null) {
            return status(REFUSED);
        }
        for (Course course : courses.values()) {
            if (course.members.contains(uid)) {
                return courseReply(course);
            }
        }
        return status(OK);
    }

    private JSONObject joinCourse(Map<String, String> q) throws JSONException {
        String uid = authenticate(q);
        if (uid == null) {
            return status(REFUSED);
        }
        Course course = q.get("coursecode") == null ? null : courses.get(q.get("coursecode").trim());
        if (course == null) {
            return status(NO_SUCH_COURSE);
        }
        if ("0".equals(q.get("action"))) {
            course.members.remove(uid);
            Map<String, Object> groups = read("exercisegroups/" + uid);
            for (Map.Entry<String, Object> group : groups.entrySet()) {
                if (group.getValue() instanceof Map && course.id.equals(((Map<?, ?>) group.getValue()).get("course"))) {
                    ref("exercisegroups/" + uid + "/" + group.getKey() + "/archive").setValue(1L, null);
                }
            }
            return status(OK);
        }
        for (Course other : courses.values()) {
            other.members.remove(uid);
        }
        course.members.add(uid);
        if (course.teacherUid != null) {
            copyCourseNodes("exercisegroups", course, uid);
            copyCourseNodes("exercises", course, uid);
        }
        return courseReply(course);
    }

    private void copyCourseNodes(String root, Course course, String uid) {
        for (Map.Entry<String, Object> node : read(root + "/" + course.teacherUid).entrySet()) {
            if (node.getValue() instanceof Map && course.id.equals(((Map<?, ?>) node.getValue()).get("course"))) {
                ref(root + "/" + uid + "/" + node.getKey()).setValue(node.getValue(), null);
            }
        }
    }

    private JSONObject courseReply(Course course) throws JSONException {
        Object teacherName = course.teacherUid == null ? null : read("users/" + course.teacherUid).get("name");
        return status(OK)
                .put("courseid", course.id)
                .put("coursecode", course.code)
                .put("coursename", course.name)
                .put("teachername", teacherName == null ? "" : teacherName)
                .put("startdate", course.startDate)
                .put("enddate", course.endDate)
                .put("introduction", course.introduction);
    }

    /** The uid of the account with this e-mail and password hash, or null. */
    private String authenticate(Map<String, String> q) {
        String email = q.get("username");
        String uid = email == null ? null : uidOf(email);
        if (uid == null || !String.valueOf(read("users/" + uid).get("hashpwd")).equals(q.get("pwdhash"))) {
            return null;
        }
        return uid;
    }

    /** resultcounts/{uid} follows the number of entries in userresults/{uid} ("t" excluded). */
    private void keepResultCounts() {
        while (running) {
            for (String uid : read("users").keySet()) {
                Map<String, Object> ids = read("userresults/" + uid);
                ids.remove("t");
                Object stored = readValue("resultcounts/" + uid);
                if ((stored != null || !ids.isEmpty()) && !Long.valueOf(ids.size()).equals(stored)) {
                    ref("resultcounts/" + uid).setValue((long) ids.size(), null);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(String path) {
        Object value = readValue(path);
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    private static Object readValue(String path) {
        Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
