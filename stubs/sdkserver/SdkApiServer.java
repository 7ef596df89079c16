package sdkserver;

import app.support.PayloadCodec;
import app.support.SignHelper;
import app.support.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's HTTPS API server (the real one can't be had here). It speaks the SDK's
 * wire format: the form field "data" holds PayloadCodec(JSON) with a "sign" over the values in key
 * order plus the sign key; replies are PayloadCodec(JSON) with the models' field names. Users,
 * verification codes, roles, push tokens and orders are kept in memory. The app's settings
 * ({@link #appInfo}, {@link #goods}) have plain defaults and may be changed.
 * TLS uses the key pair the build makes in target/sdkserver.p12 (property sdkserver.keystore);
 * the tests trust its certificate. Start it alone with: java ... sdkserver.SdkApiServer PORT
 */
public class SdkApiServer {
    static final int ERR_SIGN = 1, ERR_PARAM = 2, ERR_TOKEN = 10, ERR_NO_USER = 20, ERR_PASSWORD = 21,
            ERR_CODE = 22, ERR_EMAIL_TAKEN = 28, ERR_ORDER = 40;

    /** The app's settings as /v1/user/init returns them. */
    public final JsonObject appInfo = new JsonObject();
    /** The app's goods: id -> price in {@link #currency}. */
    public final Map<String, String> goods = new LinkedHashMap<>();
    public String currency = "USD";
    public final String signKey;
    /** The last verification code sent to each e-mail. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> roles = new ConcurrentHashMap<>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, String> resetTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private int nextUser = 10001;
    private int nextOrder = 1;

    static class User {
        String userId, email, password, token;
        long tokenExpire;
        boolean guest;
    }

    public static class Order {
        public String orderId, userId, goodsId, cpOrderId, price;
        public boolean paid;
    }

    public SdkApiServer(int port) throws IOException {
        signKey = System.getProperty("sdk.signKey", "YOUR_SIGN_KEY");
        appInfo.add("itemids", new Gson().toJsonTree(new int[]{18}));
        appInfo.addProperty("is_show_list", 0);
        appInfo.addProperty("supportMail", "support@pixelsaga.example");
        appInfo.addProperty("assativeOpen", 1);
        appInfo.addProperty("enableMultiGuestAccount", 1);
        appInfo.addProperty("flag", 0);
        appInfo.addProperty("storeStatus", 1);
        goods.put("gem_1", "0.99");
        goods.put("gem_2", "4.99");
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    private static SSLContext tlsContext() throws IOException {
        char[] password = "sdkserver".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("sdkserver.keystore", "target/sdkserver.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SdkApiServer s = new SdkApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SDK API stand-in listening on 127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            if (path.equals("/v1/order/reqserverorder")) {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                reply(exchange, "text/html", "<html><body><h1>Order " + escape(query.get("gameOrderNo")) + "</h1><p>"
                        + escape(query.get("productId")) + ": " + escape(query.get("payAmount")) + " " + currency + "</p></body></html>");
            } else {
                reply(exchange, "text/plain", "ok");
            }
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject result;
        String json = PayloadCodec.decode(parseForm(body).getOrDefault("data", ""));
        JsonObject params = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        if (params == null || !signOk(params)) {
            result = error(ERR_SIGN, "bad sign");
        } else {
            synchronized (this) {
                result = route(path, params);
            }
        }
        reply(exchange, "text/plain", PayloadCodec.encode(result.toString()));
    }

    boolean signOk(JsonObject params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            if (!e.getKey().equals("sign")) {
                sorted.put(e.getKey(), e.getValue().isJsonNull() ? "null" : e.getValue().getAsString());
            }
        }
        StringBuilder s = new StringBuilder();
        sorted.values().forEach(s::append);
        return SignHelper.sign(s.append(signKey).toString()).equals(str(params, "sign"));
    }

    JsonObject route(String path, JsonObject p) {
        switch (path) {
            case "/v1/user/init": {
                if (str(p, "appid").isEmpty()) return error(ERR_PARAM, "appid is missing");
                JsonObject info = appInfo.deepCopy();
                info.addProperty("errorCode", 0);
                info.addProperty("servertime", System.currentTimeMillis() / 1000);
                return info;
            }
            case "/v1/user/reg": {
                String email = str(p, "email");
                if (!StringUtils.isEmail(email) || str(p, "password").isEmpty())
                    return error(ERR_PARAM, "E-mail or password is not valid");
                if (findByEmail(email) != null) return error(ERR_EMAIL_TAKEN, "This e-mail is already registered");
                User u = new User();
                u.userId = String.valueOf(nextUser++);
                u.email = email;
                u.password = str(p, "password");
                u.guest = "1".equals(str(p, "isguest"));
                newToken(u);
                users.put(u.userId, u);
                return userReply(u);
            }
            case "/v1/user/login": {
                User u = findByEmail(str(p, "email"));
                if (u == null) return error(ERR_NO_USER, "No account with this e-mail");
                if (!u.password.equals(str(p, "password"))) return error(ERR_PASSWORD, "Wrong password");
                return userReply(u);
            }
            case "/v1/user/quicklogin": {
                User u = byToken(p);
                return u == null ? error(ERR_TOKEN, "Please log in again") : userReply(u);
            }
            case "/v1/user/bind": {
                User u = byToken(p);
                if (u == null) return error(ERR_TOKEN, "Please log in again");
                if (!u.guest) return error(ERR_PARAM, "This account already has an e-mail");
                User other = findByEmail(str(p, "email"));
                if (other != null && other != u) return error(ERR_EMAIL_TAKEN, "This e-mail is already registered");
                u.email = str(p, "email");
                u.password = str(p, "password");
                u.guest = false;
                return userReply(u);
            }
            case "/v1/user/mofpwd": {
                User u = byToken(p);
                if (u == null) return error(ERR_TOKEN, "Please log in again");
                if (!u.password.equals(str(p, "oldPassword"))) return error(ERR_PASSWORD, "Wrong password");
                u.password = str(p, "newPassword");
                return userReply(u);
            }
            case "/v1/user/sendcode": {
                String email = str(p, "email");
                if (findByEmail(email) == null) return error(ERR_NO_USER, "No account with this e-mail");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, code);
                System.out.println("SDK API stand-in: verification code for " + email + ": " + code);
                return ok();
            }
            case "/v1/user/confirmcode": {
                String email = str(p, "email");
                if (!str(p, "code").equals(codes.get(email))) return error(ERR_CODE, "Wrong verification code");
                codes.remove(email);
                String token = hex(16);
                resetTokens.put(email, token);
                JsonObject r = ok();
                r.addProperty("resetPwdToken", token);
                return r;
            }
            case "/v1/user/resetpwd": {
                String email = str(p, "email");
                User u = findByEmail(email);
                if (u == null || !str(p, "resetPwdToken").equals(resetTokens.get(email)))
                    return error(ERR_TOKEN, "The reset link has expired");
                resetTokens.remove(email);
                u.password = str(p, "newPassword");
                return userReply(u);
            }
            case "/v1/user/extdata": {
                if (!users.containsKey(str(p, "userId"))) return error(ERR_NO_USER, "Unknown user");
                roles.put(str(p, "userId"), p);
                return ok();
            }
            case "/v1/user/registerpushtoken":
                pushTokens.put(str(p, "pushrid"), str(p, "pushtoken"));
                return ok();
            case "/v1/item/config": {
                JsonObject r = ok();
                r.addProperty("goodsid", String.join(",", goods.keySet()));
                return r;
            }
            case "/v1/order/regordernew": {
                User u = byToken(p);
                if (u == null) return error(ERR_TOKEN, "Please log in again");
                String price = goods.get(str(p, "goodsId"));
                if (price == null) return error(ERR_ORDER, "Unknown product");
                Order o = new Order();
                o.orderId = "ORD" + (nextOrder++);
                o.userId = u.userId;
                o.goodsId = str(p, "goodsId");
                o.cpOrderId = str(p, "cpOrderId");
                o.price = price;
                orders.put(o.orderId, o);
                JsonObject r = ok();
                r.addProperty("orderId", o.orderId);
                r.addProperty("price", Float.parseFloat(price));
                r.addProperty("unit", currency);
                r.addProperty("itemid", appInfo.getAsJsonArray("itemids").get(0).getAsString());
                return r;
            }
            case "/v1/order/confirmorder": {
                User u = byToken(p);
                if (u == null) return error(ERR_TOKEN, "Please log in again");
                Order o = orders.get(str(p, "orderId"));
                if (o == null || !o.userId.equals(u.userId) || !o.goodsId.equals(str(p, "goodsId")))
                    return error(ERR_ORDER, "Unknown order");
                if (o.paid) return error(ERR_ORDER, "The order is already paid");
                o.paid = true;
                JsonObject r = ok();
                r.addProperty("orderId", o.orderId);
                return r;
            }
            default:
                return error(404, "Unknown endpoint " + path);
        }
    }

    private User findByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private User byToken(JsonObject p) {
        User u = users.get(str(p, "userId"));
        return u != null && u.token.equals(str(p, "access_token")) && u.tokenExpire > System.currentTimeMillis() / 1000 ? u : null;
    }

    private void newToken(User u) {
        u.token = hex(16);
        u.tokenExpire = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
    }

    private JsonObject userReply(User u) {
        JsonObject r = ok();
        r.addProperty("userId", u.userId);
        r.addProperty("token", u.token);
        r.addProperty("tokenExpire", u.tokenExpire);
        r.addProperty("email", u.email);
        r.addProperty("showName", u.guest ? "Guest " + u.userId : u.email);
        r.addProperty("bindStatus", u.guest ? 0 : 2);
        return r;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", 0);
        return r;
    }

    private static JsonObject error(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", code);
        r.addProperty("errorMessage", message);
        return r;
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
