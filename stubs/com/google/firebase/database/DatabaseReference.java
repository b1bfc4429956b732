/*
 * Stand-in for com.google.firebase.database.DatabaseReference (firebase-database is not served
 * here): a path into the FirebaseDatabase stand-in's in-memory tree. Writes store plain values
 * (Integer/Short/Byte become Long, Float becomes Double, Map and List are copied, a List is stored
 * as a map keyed "0", "1", ...); null or an empty map removes the node, and parents left empty
 * are removed too. Listeners are called at once, on the calling thread.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    /**
     * Path parts are split on "/" with empty parts dropped and their characters unchecked, whereas
     * Firebase's child() throws DatabaseException for keys holding ".", "#", "$", "[" or "]".
     */
    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        String[] extra = split(pathString);
        String[] childPath = Arrays.copyOf(path, path.length + extra.length);
        System.arraycopy(extra, 0, childPath, path.length, extra.length);
        return new DatabaseReference(database, childPath);
    }

    /** A new child with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        long time = System.currentTimeMillis();
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        // Fresh random characters are drawn for every push, so keys pushed within one millisecond
        // fall in random order among themselves in this stub, unlike Firebase, which increments
        // the previous key's random part.
        for (int i = 8; i < 20; i++) {
            key[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        }
        return child(new String(key));
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public Task<Void> setValue(Object value) {
        setValue(value, null);
        // The returned task is already complete, as the write above happened in memory, whereas
        // Firebase's task completes only once the server has accepted the write.
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        synchronized (database.root) {
            write(toStored(value));
        }
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (database.root) {
            value = toRead(read());
        }
        listener.onDataChange(new DataSnapshot(this, value));
    }

    private Object read() {
        Object node = database.root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void write(Object value) {
        if (path.length == 0) {
            database.root.clear();
            if (value instanceof Map) {
                database.root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = database.root;
        for (int i = 0; i < path.length - 1; i++) {
            parents.add(node);
            Object next = node.get(path[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new HashMap<String, Object>();
                node.put(path[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(path[path.length - 1]);
            // drop the parents this left empty
            for (int i = path.length - 2; i >= 0 && node.isEmpty(); i--) {
                node = parents.get(i);
                node.remove(path[i]);
            }
        } else {
            node.put(path[path.length - 1], value);
        }
    }

    /** The value as stored: plain leaves, maps for objects and lists, null for empty ones. */
    private static Object toStored(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Long || value instanceof Double || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toStored(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value == null) {
            return null;
        }
        // Any other class, such as a plain Java object with getters, fails here, unlike Firebase,
        // which stores such an object's public properties as child nodes.
        throw new DatabaseException("Can't store a value of " + value.getClass().getName());
    }

    /** A copy of a stored node; a map keyed "0".."n-1" reads back as a List. */
    private static Object toRead(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        if (map.isEmpty()) {
            return null;
        }
        boolean isList = true;
        for (int i = 0; i < map.size(); i++) {
            if (!map.containsKey(String.valueOf(i))) {
                isList = false;
                break;
            }
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                list.add(toRead(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put((String) entry.getKey(), toRead(entry.getValue()));
        }
        return copy;
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
