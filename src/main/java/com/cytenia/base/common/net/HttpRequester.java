/*
 * Posts JSON to the backend on TaskExecutor's single thread and reports the outcome through
 * RequestCallback on that same thread. The full address is the settings' server followed by the
 * path, so SdkParams.init must have run. Requests run one at a time, behind any other queued task.
 */
package com.cytenia.base.common.net;

import com.cytenia.base.SdkParams;
import com.cytenia.base.TaskExecutor;
import com.cytenia.base.common.net.request.RequestParams;
import com.cytenia.base.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs requests to the SDK's backend (the settings' "server" base address).
 */
public class HttpRequester {
    private static final String logTag = "com.cytenia.base.HttpRequester";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Sends params as a JSON body to server + path, off the main thread. The callback runs on
     * TaskExecutor's background thread: onSuccess(body) for an HTTP 2xx answer, else
     * onFailure(HTTP code, body), or onFailure(-1, message) when there is no answer.
     */
    public static void post(String path, RequestParams params, RequestCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    // An empty server leaves only the path, which is not a valid URL; the
                    // resulting MalformedURLException is an IOException and reaches onFailure(-1).
                    HttpURLConnection conn = (HttpURLConnection) new URL(SdkParams.getServer() + path).openConnection();
                    try {
                        conn.setConnectTimeout(TIMEOUT_MS);
                        // Connecting and each read may wait up to 10 seconds, and the one task
                        // thread is held meanwhile.
                        conn.setReadTimeout(TIMEOUT_MS);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(params.toJson().getBytes(StandardCharsets.UTF_8));
                        }
                        code = conn.getResponseCode();
                        // getErrorStream can be null for statuses of 400 and up, and read turns
                        // that into "". A 3xx body is read but is still reported as a failure.
                        body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                    } finally {
                        // Runs whether or not writing or reading failed, so the connection is
                        // released on every path.
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    LogUtils.e(logTag, "[post] " + path + " failed: " + e);
                    // String.valueOf turns a null message into "null", so onFailure never gets a
                    // null message here.
                    callback.onFailure(-1, String.valueOf(e.getMessage()));
                    return;
                }
                LogUtils.d(logTag, "[post] " + path + " -> " + code);
                if (code >= 200 && code < 300) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(code, body);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = stream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
