/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served here).
 * Only the members the app calls: getInstance(), getCurrentUser(), signInWithCustomToken(String).
 *
 * Custom tokens accepted by this stand-in (the app's server stand-in issues them):
 *
 *     token   = base64url(payload) + "." + base64url(HMAC-SHA256(payload, TOKEN_SECRET))
 *     payload = UTF-8 JSON object {"uid": "<user id>", ...}; other keys are ignored
 *
 * base64url without padding; TOKEN_SECRET is the UTF-8 bytes of "allevik-local-firebase-auth".
 * A token that does not have this form, whose signature does not match, or whose uid is missing
 * or empty fails the sign-in (the task fails with FirebaseAuthException); a valid one signs the
 * user in, and getCurrentUser() returns a FirebaseUser with that uid until signOut() or the
 * user's delete().
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FirebaseAuth {
    private static final String TOKEN_SECRET = "allevik-local-firebase-auth";
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        String uid = verifiedUid(token);
        if (uid == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CUSTOM_TOKEN", "The custom token is invalid"));
        }
        FirebaseUser user = new FirebaseUser(uid);
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized void deleted(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }

    /** The uid of a well-formed token with a matching signature, else null. */
    private static String verifiedUid(String token) {
        if (token == null) {
            return null;
        }
        int dot = token.indexOf('.');
        if (dot <= 0 || dot != token.lastIndexOf('.')) {
            return null;
        }
        try {
            byte[] payload = Base64.getUrlDecoder().decode(token.substring(0, dot));
            byte[] signature = Base64.getUrlDecoder().decode(token.substring(dot + 1));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TOKEN_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            if (!MessageDigest.isEqual(mac.doFinal(payload), signature)) {
                return null;
            }
            String uid = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("uid", "");
            return uid.isEmpty() ? null : uid;
        } catch (IllegalArgumentException | JSONException | GeneralSecurityException e) {
            return null;
        }
    }
}
