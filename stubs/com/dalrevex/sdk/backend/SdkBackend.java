// Stand-in: the SDK's game backend (accounts, orders, config, logs), a local in-memory server on 127.0.0.1 (JDK only).
package com.dalrevex.sdk.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every path of the SDK's services with {"code","msg","data"} (code 0 = success), computed
 * from the request and the state it keeps in memory. It checks the sign header the way
 * SignatureFactory makes it. It also serves the H5 game's files under /game/, plain pages under
 * /page/ for the URLs its config hands out, and the net-diagnosis probe config.
 */
public final class SdkBackend {

    /** The same constants as SignatureFactory and HeaderFactory. */
    private static final String RELEASE_SIGN_KEY = "YOUR_RELEASE_SIGN_KEY";
    private static final String SANDBOX_SIGN_KEY = "YOUR_SANDBOX_SIGN_KEY";
    private static final String HEARTBEAT_SECRET = "YOUR_GT_SECRET";
    /** The probe config that the config's network_report_url names; NetDiag reads it unsigned and unwrapped. */
    private static final String NET_DIAG_CONFIG = "/netdiag/config";

    private static final class User {
        String userId;
        String deviceId;
        String userName;
        String password;
        String sourceType;
        String token;
        String role;
        String cloudData;
        long regTime;
        boolean kolRewarded;
        int welfareClaimed;
        final Map<String, String> bindings = new LinkedHashMap<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    private static final class Order {
        String orderId;
        String userId;
        String skuId;
        String amount;
        String currency;
        String receipt;
    }

    /** A refused request: its code and message go into the answer. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final File gameRoot;
    private final SecureRandom random = new SecureRandom();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Users by "device:", "account:", "third:" and "token:" keys. */
    private final Map<String, User> index = new HashMap<>();
    /** The deviceId headers of every sign-in so far: /api/v1/isNewUser answers "new" for the others. */
    private final Set<String> signedInDevices = new HashSet<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** Successful verifications by purchase token and by order id. */
    private final Map<String, Integer> rewards = new HashMap<>();
    private final Map<String, Map<String, String>> consentByDevice = new HashMap<>();
    private final Map<String, Integer> consentAsked = new HashMap<>();
    private final List<Map<String, Object>> announcements = new ArrayList<>();
    private int nextUserId = 100001;
    private String latestVersionCode;
    private int latestUpdateType;
    private String pstAnswer = "";
    private String pstChannelListJson = "[]";
    private boolean inEu = true;

    private SdkBackend(HttpServer server, File gameRoot) {
        this.server = server;
        this.gameRoot = gameRoot;
    }

    /** Starts on 127.0.0.1:port (0 = any free port), serving /game/** from gameRoot (null: none). */
    public static SdkBackend start(int port, File gameRoot) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SdkBackend backend = new SdkBackend(server, gameRoot);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    /** The port of union_base_url in projectDir/src/main/res/values/union_config.xml. */
    public static int portFromRes(File projectDir) {
        File config = new File(projectDir, "src/main/res/values/union_config.xml");
        try {
            String xml = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("name=\"union_base_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(xml);
            if (!matcher.find()) {
                throw new IllegalStateException("no port in union_base_url of " + config);
            }
            return Integer.parseInt(matcher.group(1));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + config, e);
        }
    }

    /** Runs it on its own: port from ./src/main/res, args[0] = optional game folder. */
    public static void main(String[] args) throws IOException {
        int port = portFromRes(new File("."));
        File gameRoot = args.length > 0 ? new File(args[0]) : null;
        start(port, gameRoot);
        System.out.println("SDK backend stand-in on http://127.0.0.1:" + port + "/"
                + (gameRoot != null ? " serving /game/ from " + gameRoot.getAbsolutePath() : ""));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far, in order, as "METHOD /path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The last raw body received on the path (for GET its raw query), null if none. */
    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    public synchronized String roleOf(String userId) {
        User user = users.get(userId);
        return user == null ? null : user.role;
    }

    public synchronized String cloudDataOf(String userId) {
        User user = users.get(userId);
        return user == null ? null : user.cloudData;
    }

    /** The code that /api/v1/sendEmail issued for the address, null if none. */
    public synchronized String emailCode(String email) {
        return emailCodes.get(email);
    }

    /** How many verifications succeeded for a purchase token or an order id. */
    public synchronized int rewardsGranted(String purchaseTokenOrOrderId) {
        return rewards.getOrDefault(purchaseTokenOrOrderId, 0);
    }

    /** Registers an account user; returns its user id. */
    public synchronized String addAccount(String userName, String password) {
        User user = newUser("account");
        setAccount(user, userName, password);
        return user.userId;
    }

    public synchronized void setLatestVersion(String versionCode, int updateType) {
        latestVersionCode = versionCode;
        latestUpdateType = updateType;
    }

    /** What /api/v1/checkPst answers; the list is JSON text in PstResult.PstChannel's shape. */
    public synchronized void setCheckPst(String psts, String channelListJson) {
        pstAnswer = psts;
        pstChannelListJson = channelListJson;
    }

    /** Adds an announcement for a server ("" = every server); returns its id. */
    public synchronized int addAnnouncement(String serverId, String title, String content) {
        Map<String, Object> announcement = new LinkedHashMap<>();
        announcement.put("id", announcements.size() + 1);
        announcement.put("serverId", serverId);
        announcement.put("title", title);
        announcement.put("content", content);
        announcement.put("time", System.currentTimeMillis() / 1000);
        announcements.add(announcement);
        return announcements.size();
    }

    public synchronized void setInEu(boolean inEu) {
        this.inEu = inEu;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            String method = exchange.getRequestMethod();
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/game/") || path.startsWith("/page/") || path.equals(NET_DIAG_CONFIG)) {
                synchronized (this) {
                    requests.add(method + " " + path);
                }
                serveFile(exchange, path);
                return;
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String body = new String(bytes, StandardCharsets.UTF_8);
            Object answer;
            synchronized (this) {
                requests.add(method + " " + path);
                lastBodies.put(path, "GET".equals(method) ? rawQuery : body);
                answer = answer(exchange, path, method, rawQuery, body);
            }
            send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Object answer(HttpExchange exchange, String path, String method, String rawQuery, String body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Map<String, String> params = queryParams(rawQuery);
            params.putAll(Json.readFlat(body));
            // The QS host's own call carries none of the SDK's headers, so it has no sign.
            if (!path.startsWith("/qs/")) {
                checkSign(exchange, method, rawQuery, body);
            }
            Object data;
            if (path.startsWith("/qs/")) {
                data = qsChannelLoginCheck(params);
            } else if (path.startsWith("/api/v1/userAccount") || path.startsWith("/user/v1/") || path.contains("customerComment")) {
                data = userCentre(exchange, path, params);
            } else if (path.equals("/api/v1/order") || path.equals("/api/v1/verify") || path.equals("/api/v1/preVerify")
                    || path.equals("/api/v1/checkPst") || path.equals("/pay/v1/pst")) {
                data = billing(exchange, path, params);
            } else if (path.startsWith("/sdklog/") || path.startsWith("/sdkhblog/") || path.startsWith("/event/")
                    || path.startsWith("/api/v1/ad/") || path.startsWith("/tpApi/") || path.endsWith("/upload")) {
                data = records(exchange, path);
            } else if (path.startsWith("/api/v1/")) {
                data = account(exchange, path, params);
            } else {
                data = content(exchange, path, params);
            }
            answer.put("code", 0);
            answer.put("msg", "success");
            if (data != null) {
                answer.put("data", data); // a JSON null would not parse as the callers' JsonObject
            }
        } catch (Refusal refusal) {
            answer.put("code", refusal.code);
            answer.put("msg", refusal.getMessage());
        } catch (RuntimeException e) {
            answer.put("code", 400);
            answer.put("msg", "bad request: " + e.getMessage());
        }
        return answer;
    }

    // ---- sign ----

    /** SignatureFactory.generateSign, computed on this side. */
    private void checkSign(HttpExchange exchange, String method, String rawQuery, String body) {
        String given = exchange.getRequestHeaders().getFirst("sign");
        String deviceId = exchange.getRequestHeaders().getFirst("deviceId");
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        String apiVersion = exchange.getRequestHeaders().getFirst("apiversion");
        if (given == null || deviceId == null || timestamp == null || apiVersion == null) {
            throw new Refusal(401, "sign error");
        }
        TreeMap<String, String> params;
        if ("GET".equals(method)) {
            params = queryParams(rawQuery);
        } else if ("POST".equals(method)) {
            params = new TreeMap<>(Json.readFlat(body));
        } else {
            throw new Refusal(405, "method not allowed");
        }
        params.put("h_device_id", deviceId);
        params.put("h_timestamp", timestamp);
        params.put("h_api_version", apiVersion);
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (signed.length() > 0) {
                signed.append('&');
            }
            signed.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
        }
        String token = exchange.getRequestHeaders().getFirst("authorization");
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().toString();
        if (token != null && !token.isEmpty()) {
            signed.append(token.replaceAll("gt ", ""));
        } else {
            signed.append(url.contains("sandbox") ? SANDBOX_SIGN_KEY : RELEASE_SIGN_KEY);
        }
        if (!md5(signed.toString()).equals(given)) {
            throw new Refusal(401, "sign error");
        }
    }

    /** The query split the way SignatureFactory splits it. */
    private static TreeMap<String, String> queryParams(String rawQuery) {
        TreeMap<String, String> params = new TreeMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            String[] entry = pair.split("=");
            String value = entry.length > 1 ? URLDecoder.decode(entry[1], StandardCharsets.UTF_8) : "";
            params.put(URLDecoder.decode(entry[0], StandardCharsets.UTF_8), value);
        }
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users and tokens ----

    private User newUser(String sourceType) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.sourceType = sourceType;
        user.regTime = System.currentTimeMillis() / 1000;
        users.put(user.userId, user);
        return user;
    }

    private void setAccount(User user, String userName, String password) {
        user.userName = userName;
        user.password = password;
        index.put("account:" + userName, user);
    }

    private String issueToken(User user, HttpExchange exchange) {
        signedInDevices.add(header(exchange, "deviceId"));
        if (user.token != null) {
            index.remove("token:" + user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        index.put("token:" + user.token, user);
        return user.token;
    }

    /** The user of the authorization header; 101 when the token is unknown. */
    private User caller(HttpExchange exchange) {
        User user = index.get("token:" + exchange.getRequestHeaders().getFirst("authorization"));
        if (user == null) {
            throw new Refusal(101, "token invalid, please login again");
        }
        return user;
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(1003, "missing " + key);
        }
        return value;
    }

    /** UnionUser's JSON. */
    private Map<String, Object> userJson(User user, boolean created) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("userId", user.userId);
        json.put("username", user.userName);
        json.put("email", user.userName);
        json.put("token", user.token);
        json.put("create", created);
        json.put("bound", user.userName != null || !user.bindings.isEmpty());
        json.put("bindList", new ArrayList<>(user.bindings.keySet()));
        json.put("deviceId", user.deviceId);
        json.put("sourceType", user.sourceType);
        json.put("sourceToken", user.token);
        json.put("regTime", user.regTime);
        json.put("timestamp", System.currentTimeMillis() / 1000);
        return json;
    }

    /** Logs in the user of a third-party id, or creates it; the answer tells which. */
    private Map<String, Object> thirdLogin(HttpExchange exchange, String type, String thirdId, User current) {
        User user = index.get("third:" + type + ":" + thirdId);
        boolean created = false;
        boolean newBind = false;
        if (user == null) {
            newBind = true;
            if (current != null && !current.bindings.containsKey(type)) {
                user = current;
            } else {
                user = newUser(type);
                created = true;
            }
            user.bindings.put(type, thirdId);
            index.put("third:" + type + ":" + thirdId, user);
        }
        issueToken(user, exchange);
        Map<String, Object> json = userJson(user, created);
        json.put("new_bind", newBind);
        json.put("request_type", created ? "register" : newBind ? "bind" : "login");
        return json;
    }

    private void checkEmailCode(String email, String code) {
        if (code == null || !code.equals(emailCodes.get(email))) {
            throw new Refusal(1005, "verification code is wrong");
        }
        emailCodes.remove(email);
    }

    /** Sign-in, binding, passwords, account data and settings under /api/v1/. */
    private Object account(HttpExchange exchange, String path, Map<String, String> params) {
        switch (path) {
            case "/api/v1/visitorLogin": {
                String deviceId = header(exchange, "deviceId");
                if (deviceId.isEmpty()) {
                    deviceId = UUID.randomUUID().toString();
                }
                User user = index.get("device:" + deviceId);
                boolean created = user == null;
                if (created) {
                    user = newUser("visitor");
                    user.deviceId = deviceId;
                    index.put("device:" + deviceId, user);
                }
                issueToken(user, exchange);
                return userJson(user, created);
            }
            case "/api/v1/tokenRefresh": {
                User user = caller(exchange);
                issueToken(user, exchange);
                return userJson(user, false);
            }
            case "/api/v1/login": {
                User user = index.get("account:" + required(params, "userName"));
                if (user == null) {
                    throw new Refusal(1001, "account does not exist");
                }
                if (!user.password.equals(params.get("password"))) {
                    throw new Refusal(1002, "password is wrong");
                }
                issueToken(user, exchange);
                return userJson(user, false);
            }
            case "/api/v1/third/login": {
                String type = required(params, "type");
                Map<String, String> third = Json.readFlat(required(params, "info"));
                String thirdId = third.containsKey("open_id") ? third.get("open_id") : third.get("code");
                if (thirdId == null || thirdId.isEmpty()) {
                    throw new Refusal(1003, "missing open_id or code");
                }
                return thirdLogin(exchange, type, thirdId, index.get("token:" + header(exchange, "authorization")));
            }
            case "/api/v1/socialiteLogin":
            case "/api/v1/partnerLogin":
            case "/api/v1/wamLogin":
                return thirdLogin(exchange, required(params, "type"), required(params, "openId"), null);
            case "/api/v1/binding": {
                User user = caller(exchange);
                String userName = params.get("userName");
                if (userName != null && !userName.isEmpty()) {
                    if (index.containsKey("account:" + userName)) {
                        throw new Refusal(1004, "account already exists");
                    }
                    checkEmailCode(userName, params.get("captcha"));
                    setAccount(user, userName, required(params, "password"));
                } else {
                    String type = required(params, "type");
                    String thirdId = firstNonEmpty(params.get("openId"), params.get("accessToken"), params.get("code"));
                    User owner = index.get("third:" + type + ":" + thirdId);
                    if (owner != null && owner != user) {
                        throw new Refusal(1007, type + " account is bound to another user");
                    }
                    user.bindings.put(type, thirdId);
                    index.put("third:" + type + ":" + thirdId, user);
                }
                return userJson(user, false);
            }
            case "/api/v1/checkBind": {
                User user = caller(exchange);
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("bound", user.userName != null || !user.bindings.isEmpty());
                json.put("bindList", new ArrayList<>(user.bindings.keySet()));
                return json;
            }
            case "/api/v1/sendEmail": {
                String code = String.format("%06d", random.nextInt(1000000));
                emailCodes.put(required(params, "email"), code);
                return null;
            }
            case "/api/v1/changePassword": {
                User user = caller(exchange);
                if (user.password == null || !user.password.equals(params.get("oldPassword"))) {
                    throw new Refusal(1002, "password is wrong");
                }
                user.password = required(params, "newPassword");
                return null;
            }
            case "/api/v1/resetPassword": {
                String userName = required(params, "userName");
                User user = index.get("account:" + userName);
                if (user == null) {
                    throw new Refusal(1001, "account does not exist");
                }
                checkEmailCode(userName, params.get("emailCode"));
                user.password = required(params, "newPassword");
                return null;
            }
            case "/api/v1/logOut": {
                User user = caller(exchange);
                index.remove("token:" + user.token);
                user.token = null;
                return null;
            }
            case "/api/v1/isNewUser": {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("new", !signedInDevices.contains(header(exchange, "deviceId")));
                return json;
            }
            case "/api/v1/userInfo":
                caller(exchange).cloudData = required(params, "cloudCustomData");
                return null;
            case "/api/v1/userRole":
                caller(exchange).role = Json.write(params);
                return null;
            case "/api/v1/canDeleteAccount": {
                caller(exchange);
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("canDelete", true);
                return json;
            }
            case "/api/v1/deleteAccount": {
                User user = caller(exchange);
                users.remove(user.userId);
                index.values().removeIf(indexed -> indexed == user);
                return null;
            }
            case "/api/v1/config":
                return config(exchange);
            case "/api/v1/updateApp": {
                Map<String, Object> json = new LinkedHashMap<>();
                boolean newer = latestVersionCode != null
                        && new BigDecimal(latestVersionCode).compareTo(new BigDecimal(required(params, "versionCode"))) > 0;
                json.put("updateType", newer ? latestUpdateType : 0);
                json.put("versionCode", latestVersionCode);
                return json;
            }
            case "/api/v1/sdkSwitch": {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("can_recharge", true);
                return json;
            }
            case "/api/v1/ipInfo": {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                String language = header(exchange, "language");
                int separator = Math.max(language.indexOf('_'), language.indexOf('-'));
                json.put("country", separator > 0 ? language.substring(separator + 1).toUpperCase(Locale.ROOT) : "");
                return json;
            }
            default:
                throw new Refusal(404, "no such path: " + path);
        }
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        throw new Refusal(1003, "missing openId, accessToken or code");
    }

    /** UnionConfig's JSON, with every page pointing at this server. */
    private Map<String, Object> config(HttpExchange exchange) {
        String base = "http://127.0.0.1:" + port() + "/";
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("cs_url", base + "page/cs");
        json.put("gt_url", base + "page/recharge");
        json.put("xk_url", base + "page/xk");
        json.put("game_url", base + "game/");
        json.put("privacy_agreement_url", base + "page/privacy");
        json.put("service_agreement_url", base + "page/terms");
        json.put("gt_sp_url", base + "page/subscription");
        json.put("gt_goods_url", base + "page/goods");
        json.put("gt_py_url", base + "page/pay");
        json.put("timestamp", System.currentTimeMillis() / 1000);
        json.put("upload_track_event", true);
        json.put("can_recharge", true);
        json.put("network_report_url", base + NET_DIAG_CONFIG.substring(1));
        json.put("review_status", 0);
        return json;
    }

    /** Orders, receipt verification and the purchase channel check. */
    private Object billing(HttpExchange exchange, String path, Map<String, String> params) {
        switch (path) {
            case "/api/v1/order": {
                Order order = new Order();
                order.orderId = "GT" + System.currentTimeMillis() + String.format("%04d", orders.size() + 1);
                order.userId = caller(exchange).userId;
                order.skuId = required(params, "skuId");
                order.amount = required(params, "amount");
                order.currency = required(params, "currency");
                orders.put(order.orderId, order);
                return orderJson(order);
            }
            case "/api/v1/verify":
            case "/api/v1/preVerify": {
                User user = caller(exchange);
                String receipt = required(params, "receiptData");
                if (!base64Sha256(receipt).equals(params.get("signature"))) {
                    throw new Refusal(1013, "receipt signature invalid");
                }
                String purchaseToken = Json.readFlat(receipt).getOrDefault("purchaseToken", receipt);
                if (rewards.containsKey(purchaseToken)) {
                    throw new Refusal(1014, "receipt already verified");
                }
                Order order;
                String orderId = params.get("orderId");
                if (orderId != null && !orderId.isEmpty()) {
                    order = orders.get(orderId);
                    if (order == null) {
                        throw new Refusal(1010, "order does not exist");
                    }
                    if (order.receipt != null) {
                        throw new Refusal(1011, "order already verified");
                    }
                } else {
                    order = new Order();
                    order.orderId = "GT" + System.currentTimeMillis() + String.format("%04d", orders.size() + 1);
                    order.userId = user.userId;
                    order.skuId = params.get("skuId");
                    order.amount = params.get("amount");
                    order.currency = params.get("currency");
                    orders.put(order.orderId, order);
                }
                order.receipt = receipt;
                rewards.merge(purchaseToken, 1, Integer::sum);
                rewards.merge(order.orderId, 1, Integer::sum);
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("id", user.messages.size() + 1);
                message.put("title", "Order " + order.orderId);
                message.put("content", order.skuId + " " + order.amount + " " + order.currency + " verified");
                message.put("read", false);
                user.messages.add(message);
                return orderJson(order);
            }
            case "/api/v1/checkPst": {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("psts", pstAnswer);
                json.put("pstChannelList", new Json.Raw(pstChannelListJson));
                return json;
            }
            default: {
                User user = caller(exchange);
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("pst", md5(user.userId + ":" + user.token));
                return json;
            }
        }
    }

    /** The receipt signature of the Play Billing stand-in: Base64 of SHA-256 over the receipt. */
    private static String base64Sha256(String receipt) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(receipt.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> orderJson(Order order) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", order.orderId);
        json.put("skuId", order.skuId);
        json.put("amount", order.amount == null ? null : new BigDecimal(order.amount));
        json.put("currency", order.currency);
        return json;
    }

    /** User-centre data: account info, games, avatars, welfare, messages, customer service. */
    private Object userCentre(HttpExchange exchange, String path, Map<String, String> params) {
        User user = caller(exchange);
        switch (path) {
            case "/api/v1/userAccount":
                return userJson(user, false);
            case "/api/v1/userAccount/gameList":
                return new ArrayList<>(Arrays.asList(header(exchange, "gameId")));
            case "/api/v1/userAccount/avatars":
                return new ArrayList<>();
            case "/api/v1/userAccount/earnReward":
                user.welfareClaimed++;
                // falls through: answers the claimed count
            case "/api/v1/userAccount/levelInfo": {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("claimed", user.welfareClaimed);
                return json;
            }
            case "/user/v1/userAccount/messages":
                return user.messages;
            case "/user/v1/userAccount/message": {
                int id = Integer.parseInt(required(params, "id"));
                if (id < 1 || id > user.messages.size()) {
                    throw new Refusal(1009, "message does not exist");
                }
                user.messages.get(id - 1).put("read", true);
                return user.messages.get(id - 1);
            }
            default: {
                long unread = user.messages.stream().filter(message -> Boolean.FALSE.equals(message.get("read"))).count();
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("unread", unread);
                json.put("hasMessage", unread > 0);
                return json;
            }
        }
    }

    /** Logs, events, ad reports, opened notifications and id uploads: recorded (see lastBody). */
    private Object records(HttpExchange exchange, String path) {
        if (path.startsWith("/sdkhblog/") && !HEARTBEAT_SECRET.equals(header(exchange, "gtsecret"))) {
            throw new Refusal(401, "gtsecret error");
        }
        if (path.startsWith("/event/") || path.equals("/api/v1/ad/positions")) {
            return new ArrayList<>();
        }
        return null;
    }

    /** Announcements, share, translation, consent and kol reward. */
    private Object content(HttpExchange exchange, String path, Map<String, String> params) {
        switch (path) {
            case "/api/loadPost/client":
                return announcements.isEmpty() ? null : announcements.get(announcements.size() - 1);
            case "/fe/notification/getList": {
                String serverId = params.getOrDefault("serverId", "");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> announcement : announcements) {
                    if ("".equals(announcement.get("serverId")) || serverId.equals(announcement.get("serverId"))) {
                        list.add(announcement);
                    }
                }
                int pageSize = Integer.parseInt(required(params, "pageSize"));
                int from = Math.min(list.size(), Math.max(0, Integer.parseInt(required(params, "index"))) * pageSize);
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("total", list.size());
                json.put("list", list.subList(from, Math.min(list.size(), from + pageSize)));
                return json;
            }
            case "/fe/notification/getDetail": {
                int id = Integer.parseInt(required(params, "id"));
                if (id < 1 || id > announcements.size()) {
                    throw new Refusal(1009, "announcement does not exist");
                }
                return announcements.get(id - 1);
            }
            case "/pf/v1/shareConfig": {
                User user = caller(exchange);
                StringBuilder link = new StringBuilder("http://127.0.0.1:" + port() + "/page/share?userId=" + user.userId);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    link.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                }
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("shareLinkUrl", link.toString());
                json.put("quote", params.get("quote"));
                return json;
            }
            case "/pf/v1/translate": {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("translatedText", "[" + required(params, "targetLanguage") + "] " + params.getOrDefault("originalText", ""));
                return json;
            }
            case "/im/api/v1/genUserSig": {
                User user = caller(exchange);
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("userId", user.userId);
                json.put("userSig", md5(user.userId + ":" + user.token));
                return json;
            }
            case "/pf/v1/kolReward": {
                User user = caller(exchange);
                required(params, "attribution");
                if (user.kolRewarded) {
                    throw new Refusal(1012, "reward already claimed");
                }
                user.kolRewarded = true;
                return null;
            }
            case "/pf/v1/privacy/verifyEUAddress":
                return consent(header(exchange, "deviceId"));
            case "/pf/v1/privacy/verifySetting": {
                Map<String, String> setting = new LinkedHashMap<>();
                for (Map<String, String> item : Json.readFlatList(required(params, "contentSettingList"))) {
                    setting.put(item.get("type"), item.get("value"));
                }
                consentByDevice.put(header(exchange, "deviceId"), setting);
                return new LinkedHashMap<>();
            }
            default:
                throw new Refusal(404, "no such path: " + path);
        }
    }

    /** UnionConsentData: the dialog shows until the device has posted a setting. */
    private Map<String, Object> consent(String deviceId) {
        Map<String, String> setting = consentByDevice.get(deviceId);
        int asked = consentAsked.getOrDefault(deviceId, 0);
        consentAsked.put(deviceId, asked + 1);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String type : Arrays.asList("ad_storage", "analytics_storage", "ad_user_data", "ad_personalization")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", type);
            item.put("itemButton", setting != null && setting.containsKey(type) ? setting.get(type) : "1");
            items.add(item);
        }
        Map<String, Object> contentSetting = new LinkedHashMap<>();
        contentSetting.put("contentSettingList", items);
        Map<String, Object> contentInfo = new LinkedHashMap<>();
        contentInfo.put("contentSetting", contentSetting);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("inEu", inEu ? 2 : 1);
        json.put("contentInfo", contentInfo);
        json.put("showWin", setting == null ? 2 : 1);
        json.put("showTimes", asked);
        json.put("afDataReturnStatus", setting == null ? 1 : 2);
        return json;
    }

    /** The QS host's channel login check: a user id and token this backend issued. */
    private Object qsChannelLoginCheck(Map<String, String> params) {
        User user = users.get(params.get("user_id"));
        if (user == null || user.token == null || !user.token.equals(params.get("token"))) {
            throw new Refusal(101, "channel login check failed");
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("user_id", user.userId);
        json.put("token", user.token);
        return json;
    }

    // ---- files ----

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        if (path.equals(NET_DIAG_CONFIG)) {
            // NetDiagResult: HTTP probes of this server. Ping (this machine has no ping command) and TCP (port 80) stay off.
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("pingEnable", false);
            json.put("tcpEnable", false);
            json.put("httpEnable", true);
            json.put("dest", "http://127.0.0.1:" + port() + "/");
            send(exchange, 200, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/page/")) {
            String name = path.substring("/page/".length());
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                    + "<body><h1>" + name + "</h1><p>Page of the local SDK backend stand-in.</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = gameRoot == null ? null : new File(gameRoot, URLDecoder.decode(path.substring("/game/".length()), StandardCharsets.UTF_8));
        if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(gameRoot.getCanonicalPath() + File.separator)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
