/*
 * Stand-in for the app's backend (Common.BASE_URL), which is not served anywhere: a small
 * working server on 127.0.0.1 that does the real work of the four endpoints the app calls, on
 * the data files in stubs/backend/data. Registered users are kept while it runs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    /** Each 128-byte block of the 1024-bit key decrypts to one piece of the payload. */
    private static final int BLOCK_SIZE = 128;

    private final File dataDir;
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private PrivateKey privateKey;
    private HttpServer server;
    private String baseUrl;
    private int nextId = 1;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one); returns the base URL. */
    public String start(int port) throws IOException, JSONException {
        try {
            byte[] key = Base64.getDecoder().decode(read("rsa_private_key.txt").trim());
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("unreadable rsa_private_key.txt", e);
        }
        JSONArray seeded = new JSONArray(read("users.json"));
        for (int i = 0; i < seeded.length(); i++) {
            store(seeded.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/city/list.json", new Endpoint() {
            JSONObject answer(String body) throws Exception {
                return cityList(new JSONObject(body).getString("country"));
            }
        });
        server.createContext("/user/check.json", new Endpoint() {
            JSONObject answer(String body) throws Exception {
                String userId = new JSONObject(body).getString("user_id");
                return ok().put("result", users.containsKey(userId) ? "exist" : "not exist");
            }
        });
        server.createContext("/user/v2/regist.json", new Endpoint() {
            JSONObject answer(String body) throws Exception {
                return register(new JSONObject(decrypt(body)));
            }
        });
        server.createContext("/user/login.json", new Endpoint() {
            JSONObject answer(String body) throws Exception {
                JSONObject request = new JSONObject(body);
                JSONObject user = users.get(request.getString("user_id"));
                if (user == null || !user.getString("password").equals(request.getString("password"))) {
                    return error(2, "wrong user_id or password");
                }
                user.put("token", UUID.randomUUID().toString());
                return reply(user);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject cityList(String country) throws Exception {
        JSONArray cities = new JSONArray(read("cities.json"));
        Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
        JSONArray list = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            if (!country.equals("all") && !country.equals(city.getString("country"))) {
                continue;
            }
            String group = city.getString("group");
            if (!groups.containsKey(group)) {
                groups.put(group, new JSONArray());
            }
            groups.get(group).put(city.getString("city"));
            JSONArray images = new JSONArray();
            JSONArray files = city.getJSONArray("images");
            for (int j = 0; j < files.length(); j++) {
                images.put(baseUrl + "image/" + files.getString(j));
            }
            list.put(new JSONObject().put("city", city.getString("city")).put("images", images));
        }
        JSONArray groupList = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
            groupList.put(new JSONObject().put("group", group.getKey()).put("citys", group.getValue()));
        }
        return ok().put("group", groupList).put("list", list);
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String userId = request.getString("user_id");
        if (users.containsKey(userId)) {
            return error(1, "user_id exists");
        }
        JSONObject user = new JSONObject(request.toString());
        user.put("token", UUID.randomUUID().toString());
        return reply(store(user));
    }

    private synchronized JSONObject store(JSONObject user) throws JSONException {
        if (!user.has("id")) {
            user.put("id", String.valueOf(nextId));
        }
        nextId = Math.max(nextId, Integer.parseInt(user.getString("id"))) + 1;
        users.put(user.getString("user_id"), user);
        return user;
    }

    /** The user record without its password, as error_code 0. */
    private static JSONObject reply(JSONObject user) throws JSONException {
        JSONObject answer = ok();
        Iterator<String> keys = user.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("password")) {
                answer.put(key, user.get(key));
            }
        }
        return answer;
    }

    private String decrypt(String body) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] data = Base64.getDecoder().decode(body.trim());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
            out.write(cipher.doFinal(data, offset, Math.min(BLOCK_SIZE, data.length - offset)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", 0);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", message);
    }

    /** A POST endpoint: the JSON answer to the request body; a bad request gets error_code 400. */
    private abstract class Endpoint implements HttpHandler {
        abstract JSONObject answer(String body) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String reply;
            try {
                synchronized (BackendServer.this) {
                    reply = answer(readBody(exchange.getRequestBody())).toString();
                }
            } catch (Exception e) {
                reply = "{\"error_code\":400,\"error_msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
