/*
 * Fetches a URL's body as a string with a blocking GET, retrying when an attempt fails. Each
 * attempt opens a new connection. A successful read returns the body. An I/O failure that comes
 * with an error stream returns that error body instead, so the return value alone does not tell
 * success from an error reply. Otherwise the method waits, doubles the wait and tries again,
 * giving null after five attempts or on interrupt.
 */
package co.bellario;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getCanonicalName();
    private static final boolean DEBUG = true;

    private static final int HTTPTIMEOUT = 4 * 1000; // milliseconds
    private static final int MAXRETRIES = 5;

    public static String doHttpGet(String url) {
        // The first wait is 1 s and each later wait is twice the one before: 1 s, 2 s, 4 s, 8 s,
        // then 16 s.
        int delay = 1000;
        for (int i = 0; i < MAXRETRIES; ++i) {
            HttpURLConnection connection = null;
            System.out.println("http get: " + url + " attempt: " + i);
            try {
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                // A 4 s limit applies to establishing the connection and to each read.
                connection.setConnectTimeout(HTTPTIMEOUT);
                connection.setReadTimeout(HTTPTIMEOUT);
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder buffer = new StringBuilder();
                char[] charbuff = new char[1024];
                int nread;
                // Reads in 1024-char chunks until end of stream, appending only the nread chars
                // actually filled, since the last chunk is usually partial.
                while ((nread = in.read(charbuff)) != -1) {
                    buffer.append(charbuff, 0, nread);
                }
                System.out.println("result " + buffer.toString());
                in.close();
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // A non-2xx status surfaces as an IOException from getInputStream; when the server
                // sent an error body, it is returned at once as the result rather than retried.
                InputStream is = null;
                if (connection != null) {
                    is = connection.getErrorStream();
                }
                if (is != null) {
                    StringBuilder buffer = new StringBuilder();
                    BufferedReader r = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    try {
                        // readLine strips line terminators, so a multi-line error body comes back
                        // joined without newlines.
                        while ((line = r.readLine()) != null) {
                            buffer.append(line);
                        }
                        System.out.println("result" + buffer.toString());
                        return buffer.toString();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(delay);
                delay *= 2;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
