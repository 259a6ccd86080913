package ps.itqan.androidphpdisny.systemFiles;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ps.itqan.androidphpdisny.adapters.JSONParser;

/**
 * Posts a form body ("d=<json>") to the HTTP web server on a background thread and hands the reply
 * (or the failure) to the callback on the main thread, where the callers touch dialogs.
 */
public class HttpRequestHelper {

    public interface Callback {
        void onResponse(String response);

        void onError(Exception e);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void post(Context ctx, String url, String body, Callback cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                final String response = request(url, body);
                main.post(() -> cb.onResponse(response));
            } catch (final Exception e) {
                main.post(() -> cb.onError(e));
            }
        });
    }

    private static String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            byte[] data = body.getBytes("UTF-8");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(120000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            return JSONParser.readBody(conn);
        } finally {
            conn.disconnect();
        }
    }
}
