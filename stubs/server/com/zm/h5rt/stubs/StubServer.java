/*
 * STAND-IN for the SDK's servers (auth, order creation, resource update check) and the files they
 * hand out: one JDK HttpServer on loopback at an ephemeral port, for the tests and the start. The
 * code's addresses stay as written: start() points Java's HTTP at this server through the standard
 * http.proxyHost/http.proxyPort settings, so nothing leaves the machine. Every answer is computed
 * from its request.
 */
package com.zm.h5rt.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    /** The AES key that the order server shares with the SDK's AESAlgorithm. */
    private static final byte[] ORDER_KEY = "zmsdk.order.key1".getBytes(StandardCharsets.US_ASCII);
    private static StubServer instance;

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    private volatile String updateVersion;
    private volatile String updateUrl;

    /** Starts the server (once per JVM) and points Java's HTTP at it. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
        return instance;
    }

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves body as the file at url's path; returns url. */
    public String serve(String url, byte[] body) {
        files.put(URI.create(url).getPath(), body);
        return url;
    }

    /**
     * Offers zip as resource version ver at a download address whose name holds the zip's MD5;
     * a null zip withdraws the offer. Returns that address.
     */
    public String offerUpdate(byte[] zip, String ver) throws Exception {
        if (zip == null) {
            updateVersion = null;
            return null;
        }
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
        updateUrl = serve("http://sdk.example/resources/gameini/Res_" + md5 + ".zip", zip);
        updateVersion = ver;
        return updateUrl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            respond(exchange);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void respond(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type = "application/json";
        if (path.equals("/authserver/auth")) {
            answer = auth(body).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/ordercreate/getorderid")) {
            answer = order(body).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/userserver/checkUpdate")) {
            answer = checkUpdate(body).getBytes(StandardCharsets.UTF_8);
        } else if (files.containsKey(path)) {
            answer = files.get(path);
            type = "application/octet-stream";
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** The body is the channel's Base64 login blob {"app":{…},"sdk":{…}}. */
    private String auth(byte[] body) {
        try {
            JSONObject blob = new JSONObject(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
            JSONObject app = blob.getJSONObject("app");
            JSONObject sdk = blob.getJSONObject("sdk");
            JSONObject userdata = new JSONObject()
                    .put("uid", app.getString("sdkid") + "_" + sdk.getString("umid"))
                    .put("name", sdk.getString("username"))
                    .put("nick", sdk.getString("nickname"));
            JSONObject common = new JSONObject()
                    .put("sdkindx", app.getString("sdkid"))
                    .put("channel", app.getString("sdkid"));
            return new JSONObject().put("status", "0").put("userdata", userdata).put("common", common).toString();
        } catch (Exception e) {
            return "{\"status\":\"1\",\"msg\":\"bad login data\"}";
        }
    }

    /** The body is the order JSON, zero-filled and AES-encrypted; an order must cost something. */
    private String order(byte[] body) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ORDER_KEY, "AES"));
            byte[] plain = cipher.doFinal(body);
            int len = plain.length;
            while (len > 0 && plain[len - 1] == 0) {
                len--;
            }
            JSONObject order = new JSONObject(new String(plain, 0, len, StandardCharsets.UTF_8));
            if (Integer.parseInt(order.getString("fee")) <= 0) {
                return "{\"code\":2,\"msg\":\"nothing to pay\"}";
            }
            String orderId = order.getString("appid") + "-" + order.getString("feeid") + "-"
                    + orderCount.incrementAndGet();
            return new JSONObject().put("code", 0).put("orderid", orderId)
                    .put("reserved", new JSONObject()).put("url", "").put("paytype", 0).toString();
        } catch (Exception e) {
            return "{\"code\":1}";
        }
    }

    /**
     * The body is {"currver": …, "from": …}; "hasnew" "0" means a new version, as the runner reads
     * it, and only a version other than the app's own is new.
     */
    private String checkUpdate(byte[] body) throws Exception {
        String ver = updateVersion;
        String currver = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("currver");
        if (ver == null || ver.equals(currver)) {
            return "{\"hasnew\":\"1\"}";
        }
        return new JSONObject().put("hasnew", "0").put("ver", ver).put("downurl", updateUrl).toString();
    }
}
