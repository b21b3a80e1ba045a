// Stand-in for the Facebook SDK's Session: no network, no login screen. Signing in is immediate as a
// stand-in user (see setStandInUser) with "basic_info" and the read permissions asked for; publish
// permissions ("publish_..." or "manage_...") are granted on request, and a read one there is refused.
// The token cache is the app's SharedPreferences file "com.facebook.stub.session".
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Session {
    private static final String CACHE = "com.facebook.stub.session";
    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000; // 60 days

    private static volatile Session activeSession;
    private static volatile String[] standInUser = { "Test", "User", "test.user@example.com" };

    private final Context context;
    private final String token;
    private final List<String> permissions;
    private long expires;
    private SessionState state = SessionState.OPENED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;
        int requestCode;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    private Session(Context context, String token, List<String> permissions, long expires) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.token = token;
        this.permissions = new ArrayList<String>(permissions);
        this.expires = expires;
    }

    /** Test hook: sets the user that signing in yields (default Test / User / test.user@example.com). */
    public static void setStandInUser(String firstName, String lastName, String email) {
        standInUser = new String[] { firstName, lastName, email };
    }

    /** { firstName, lastName, email } of the stand-in user. */
    static String[] standInUser() {
        return standInUser;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** The cached session, opened and made active; null when nothing (unexpired) is cached. */
    public static synchronized Session openActiveSessionFromCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CACHE, 0);
        String token = prefs.getString("token", null);
        long expires = prefs.getLong("expires", 0);
        if (token == null || expires <= System.currentTimeMillis())
            return null;
        String perms = prefs.getString("permissions", "");
        List<String> list = perms.isEmpty() ? new ArrayList<String>() : Arrays.asList(perms.split(","));
        Session session = new Session(context, token, list, expires);
        activeSession = session;
        return session;
    }

    /** Opens the cached session, or (if allowLoginUI) signs in at once as the stand-in user. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, Collections.<String>emptyList(), callback);
    }

    /** The same, signing in with "basic_info" and the given read permissions. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        Session session = openActiveSessionFromCache(activity);
        if (session == null) {
            if (!allowLoginUI)
                return null;
            synchronized (Session.class) {
                List<String> granted = new ArrayList<String>(Collections.singletonList("basic_info"));
                granted.addAll(permissions);
                session = new Session(activity, "stand-in-token-" + System.nanoTime(), granted,
                        System.currentTimeMillis() + LIFETIME_MS);
                session.saveToCache();
                activeSession = session;
            }
        }
        if (callback != null)
            callback.call(session, SessionState.OPENED, null);
        return session;
    }

    public synchronized boolean isOpened() {
        return state.isOpened();
    }

    public synchronized SessionState getState() {
        return state;
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public synchronized Date getExpirationDate() {
        return new Date(expires);
    }

    /** Grants every requested permission at once (there is no login screen); a read one is refused. */
    public synchronized void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened())
            throw new IllegalStateException("session is not open");
        for (String p : request.permissions)
            if (!p.startsWith("publish") && !p.startsWith("manage"))
                throw new IllegalArgumentException("Cannot pass a read permission (" + p
                        + ") to a request for publish authorization");
        for (String p : request.permissions)
            if (!permissions.contains(p))
                permissions.add(p);
        saveToCache();
    }

    /** Signs out: this session is closed, the cache cleared and there is no active session. */
    public void closeAndClearTokenInformation() {
        synchronized (Session.class) {
            synchronized (this) {
                state = SessionState.CLOSED;
                expires = 0;
            }
            context.getSharedPreferences(CACHE, 0).edit().clear().commit();
            activeSession = null;
        }
    }

    /** No login screen exists, so there is never a result to handle. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void saveToCache() {
        StringBuilder perms = new StringBuilder();
        for (String p : permissions)
            perms.append(perms.length() > 0 ? "," : "").append(p);
        context.getSharedPreferences(CACHE, 0).edit().putString("token", token)
                .putString("permissions", perms.toString()).putLong("expires", expires).commit();
    }

    @Override
    public synchronized String toString() {
        return "{Session state:" + state + ", token:" + token + ", permissions:" + permissions
                + ", expires:" + new Date(expires) + "}";
    }
}
