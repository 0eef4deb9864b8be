/*
 * Stand-in for the sign-in services' servers that SinaUtil and WeChatUtil ask, Weibo's user API
 * (api.weibo.com) and WeChat's token and user-info API (api.weixin.qq.com), which are not
 * reachable here. A plain HTTPS server on 127.0.0.1 that answers only for the accounts in
 * stubs/signin/accounts.json, each time it is asked; it invents no identity. The JVM reaches
 * it through stubs/signin/hosts and trusts its key store signin.p12 (surefire's argLine).
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigninServer {
    private static final char[] PASSWORD = "signin-stand-in".toCharArray();

    private final File dir;

    public SigninServer(File dir) {
        this.dir = dir;
    }

    /** Starts on 127.0.0.1 at the given port, serving TLS with signin.p12. */
    public void start(int port) throws Exception {
        final JSONObject accounts = new JSONObject(new String(Files.readAllBytes(
                new File(dir, "accounts.json").toPath()), StandardCharsets.UTF_8));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(dir, "signin.p12"));
        keyStore.load(in, PASSWORD);
        in.close();
        // SunX509 keys under the first provider's TLS: SunJSSE's own server side fails in the
        // test JVM, where Robolectric puts Conscrypt first.
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/2/users/show.json", new Endpoint() {
            void answer(Map<String, String> query, HttpExchange exchange) throws Exception {
                // Only the pair of uid and access_token finds an account here; Weibo's own
                // users/show also accepts screen_name in place of uid.
                JSONObject account = find(accounts.getJSONArray("weibo"), query, "uid", "access_token");
                if (account == null) {
                    reply(exchange, 400, "{\"error\":\"invalid_access_token\",\"error_code\":21332}");
                } else {
                    reply(exchange, 200, account.getJSONObject("profile").toString());
                }
            }
        });
        server.createContext("/sns/oauth2/access_token", new Endpoint() {
            void answer(Map<String, String> query, HttpExchange exchange) throws Exception {
                // Only code is matched here, and appid, secret and grant_type in the query are
                // ignored; WeChat's own endpoint checks appid and secret and answers with an error
                // code when they are wrong.
                JSONObject account = find(accounts.getJSONArray("weixin"), query, "code");
                if (account == null) {
                    reply(exchange, 200, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                } else {
                    // This reply carries no refresh_token, which WeChat's own answer includes. Its
                    // scope is fixed rather than echoing the scope the user granted.
                    reply(exchange, 200, new JSONObject().put("access_token", account.getString("access_token"))
                            .put("expires_in", account.getLong("expires_in")).put("openid", account.getString("openid"))
                            .put("scope", "snsapi_userinfo").toString());
                }
            }
        });
        server.createContext("/sns/userinfo", new Endpoint() {
            void answer(Map<String, String> query, HttpExchange exchange) throws Exception {
                JSONObject account = find(accounts.getJSONArray("weixin"), query, "access_token", "openid");
                if (account == null) {
                    reply(exchange, 200, "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
                } else {
                    reply(exchange, 200, account.getJSONObject("profile").toString());
                }
            }
        });
        server.start();
    }

    /** The account whose named fields all equal the query's, or null. */
    private static JSONObject find(JSONArray accounts, Map<String, String> query, String... fields) throws Exception {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            boolean matches = true;
            for (String field : fields) {
                matches &= account.getString(field).equals(query.get(field));
            }
            if (matches) {
                return account;
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A GET endpoint answering from the request's query. */
    private abstract static class Endpoint implements HttpHandler {
        abstract void answer(Map<String, String> query, HttpExchange exchange) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            try {
                answer(query, exchange);
            } catch (Exception e) {
                reply(exchange, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
            }
        }
    }
}
