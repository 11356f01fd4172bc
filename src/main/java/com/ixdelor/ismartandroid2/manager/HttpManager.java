/*
 * Runs form-encoded POST requests on a background thread pool and posts each outcome back to the
 * Android main looper, so a caller on any thread gets onSuccess or onFailure on the UI thread.
 * getInstance lazily builds one shared instance. Its constructor installs a process-wide
 * CookieManager when no default CookieHandler exists, so HttpURLConnection stores cookies from
 * replies and resends them later. SendPostRequest encodes the parameters, sends them and reads the
 * whole reply, then passes the result through deliver, which drops it when no handler was given.
 */
package com.ixdelor.ismartandroid2.manager;

import android.os.Handler;
import android.os.Looper;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form requests off the main thread and hands the reply's status and body (or the error) to the
 * handler on the main thread. The cloud's session cookie is kept for the following requests.
 */
public class HttpManager {
    private static HttpManager instance;
    /**
     * Cached pool: a request reuses an idle thread or gets a new one, so requests never queue
     * behind each other, but the thread count is not capped.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpManager() {
        // The default is replaced only when absent, so a CookieHandler installed elsewhere in the
        // process is kept.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Returns at once and does the network work on the executor, so it can be called from the main
     * thread. A null params map sends an empty body.
     */
    public void SendPostRequest(final String url, final Map<String, String> params, final AsyncHttpResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Joins key=value pairs with '&', URL-encoding both sides as UTF-8; a null
                    // value becomes empty. Example: {a="x y", b=null} gives "a=x+y&b=", in the
                    // map's iteration order.
                    StringBuilder form = new StringBuilder();
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            if (form.length() > 0) form.append('&');
                            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                    .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // With output enabled, HttpURLConnection sends the body and issues the request
                    // as POST instead of its default GET.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    final int status = conn.getResponseCode();
                    // getInputStream throws for status 400 and above, so the body is read from
                    // getErrorStream instead. That stream may be null, which gives an empty
                    // string.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                        in.close();
                    }
                    conn.disconnect();
                    // Decoded as UTF-8 whatever charset the server declares. Error statuses such
                    // as 404 still reach onSuccess with their body, so callers must check the
                    // status.
                    final String content = body.toString("UTF-8");
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(status, content);
                        }
                    }, handler);
                } catch (final Exception e) {
                    // Reached by any exception from parsing the URL, connecting, writing or
                    // reading. e.getMessage() can be null.
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(e, e.getMessage());
                        }
                    }, handler);
                }
            }
        });
    }

    private void deliver(Runnable r, AsyncHttpResponseHandler handler) {
        // With a null handler the request still runs; only its result is discarded.
        if (handler != null) {
            mainHandler.post(r);
        }
    }
}
