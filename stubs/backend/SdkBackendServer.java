// Stand-in for the SDK's backend server: an HTTP server on loopback at the settings file's "server" address.
package backend;

import android.content.Context;
import android.util.Log;

import com.cytenia.base.SdkParams;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each route takes a JSON body by POST and answers 200 with a JSON object that also carries
 * "serverTime" (ms); a bad request gets 400 {"error": ...}. The ids it gives live as long as the
 * process, across stop and start.
 */
public class SdkBackendServer {
    private static final String TAG = "SdkBackendServer";
    private static HttpServer server;

    // (app key, device) -> user id; (app key, user id, source) -> user id
    private static final Map<String, String> deviceUsers = new ConcurrentHashMap<>();
    private static final Map<String, String> sourceUsers = new ConcurrentHashMap<>();
    private static final AtomicLong lastUserId = new AtomicLong(1000000);

    /** A route: the request's JSON in, the reply's JSON out; IllegalArgumentException gives 400. */
    interface Route {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    /**
     * Starts listening on loopback at the port of the "server" address in the SDK's settings
     * (SdkParams). Does nothing when already running.
     */
    public static synchronized void start(Context context) throws IOException {
        if (server != null) {
            return;
        }
        SdkParams.init(context);
        int port = new URL(SdkParams.getServer()).getPort();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/user/id", json(SdkBackendServer::userId));
        s.createContext("/user/source", json(SdkBackendServer::userIdBySource));
        s.createContext("/iap/verify", json(PurchaseVerifyRoute::verify));
        s.start();
        server = s;
        Log.i(TAG, "listening on 127.0.0.1:" + port);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // The same device (its id, else its Adjust adid) gets the same user id.
    private static JSONObject userId(JSONObject request) throws JSONException {
        String appKey = required(request, "appKey");
        String device = request.optString("deviceId", "");
        String deviceKey = device.isEmpty()
                ? "ADJUST|" + required(request, "adId")
                : request.optString("deviceIdType", "") + "|" + device;
        String id = deviceUsers.computeIfAbsent(appKey + "|" + deviceKey, k -> newUserId());
        return new JSONObject().put("userId", id);
    }

    // The same (user id, source) pair gets the same user id.
    private static JSONObject userIdBySource(JSONObject request) throws JSONException {
        String key = required(request, "appKey") + "|" + required(request, "userId") + "|" + required(request, "source");
        String id = sourceUsers.computeIfAbsent(key, k -> newUserId());
        return new JSONObject().put("userId", id);
    }

    private static String newUserId() {
        return String.valueOf(lastUserId.incrementAndGet());
    }

    static String required(JSONObject request, String name) {
        String value = request.optString(name, "");
        if (value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    static HttpHandler json(Route route) {
        return exchange -> {
            int code;
            JSONObject reply;
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new IllegalArgumentException("POST only");
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = route.handle(new JSONObject(body));
                reply.put("serverTime", System.currentTimeMillis());
                code = 200;
            } catch (IllegalArgumentException | JSONException e) {
                code = 400;
                reply = error(e.getMessage());
            } catch (RuntimeException e) {
                code = 500;
                reply = error(String.valueOf(e));
            }
            Log.d(TAG, exchange.getRequestURI().getPath() + " -> " + code + " " + reply);
            send(exchange, code, reply);
        };
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", String.valueOf(message));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void send(HttpExchange exchange, int code, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
