// Stand-in for the Facebook SDK's Request: no network. Answers "me" (GET, the stand-in user) and
// "me/feed" (POST, appends the graph object's "message" to an in-memory feed); other paths and
// requests without an open session answer an error Response. Async callbacks run on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {
    private static final List<String> FEED = Collections.synchronizedList(new ArrayList<String>());

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private GraphObject graphObject;
    private Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
    }

    /** Test hook: a copy of the messages posted to "me/feed", oldest first. */
    public static List<String> getFeed() {
        synchronized (FEED) {
            return new ArrayList<String>(FEED);
        }
    }

    /** Test hook: empties the feed. */
    public static void clearFeed() {
        FEED.clear();
    }

    public void setGraphObject(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Runs the request on the calling thread and returns its Response (the callback is not called). */
    public Response executeAndWait() {
        if (session == null || !session.isOpened())
            return error("session is not open");
        if ("me".equals(graphPath) && httpMethod == HttpMethod.GET) {
            String[] user = Session.standInUser();
            GraphUser me = GraphObject.Factory.create(GraphUser.class);
            me.setProperty("first_name", user[0]);
            me.setProperty("last_name", user[1]);
            me.setProperty("email", user[2]);
            return new Response(me, null);
        }
        if ("me/feed".equals(graphPath) && httpMethod == HttpMethod.POST) {
            Object message = graphObject != null ? graphObject.getProperty("message") : null;
            if (message == null && parameters != null)
                message = parameters.getString("message");
            if (message == null)
                return error("no message to post");
            FEED.add(message.toString());
            return new Response(null, null);
        }
        return error("unknown request: " + httpMethod + " " + graphPath);
    }

    /** Runs the request, then delivers the callback (if any) on the main thread. */
    public void executeAsync() {
        final Response response = executeAndWait();
        final Callback cb = callback;
        if (cb != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cb.onCompleted(response);
                }
            });
    }

    /** Asks for the signed-in (stand-in) user; the callback gets null and an error without an open session. */
    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET);
        request.setCallback(new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null)
                    callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
        request.executeAsync();
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
