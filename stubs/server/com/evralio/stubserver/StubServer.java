/*
 * Stand-in for the service's server, which can't be had here: a small working replacement on the
 * JDK's HTTP server, bound to 127.0.0.1. It speaks the protocol that the doctor app's code implies
 * (form POSTs to {server}/doctor/<KEY> with S, A, T; replies {"code","data","msg"}), keeps real
 * state in a JSON file, reads what the patients' side creates from a data file that a tester
 * edits, relays chat messages for the IM SDK stand-in (/im/send, /im/poll) and serves the pages
 * that the WebView screens load (/page/<name>).
 * SMS codes are printed on the console in place of being sent.
 */
package com.evralio.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The server stand-in. Each request key of the app is one {@link Handler}, registered in
 * {@link #registerHandlers()}; a key without a handler replies 99404.
 */
public final class StubServer {

    /** How long an SMS code stays valid. */
    private static final long SMS_CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request key's work. */
    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** A page that a WebView screen loads (GET /page/<name>?…): HTML made from the query's parameters. */
    interface Page {
        String render(Map<String, String> query);
    }

    /** A key's handler and whether it needs a live token T. */
    private static final class Route {
        final boolean needsToken;
        final Handler handler;

        Route(boolean needsToken, Handler handler) {
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    /** A reply {"code","data","msg"}. */
    static final class Reply {
        final String code;
        final JsonElement data;
        final String msg;

        Reply(String code, JsonElement data, String msg) {
            this.code = code;
            this.data = data;
            this.msg = msg;
        }

        static Reply of(String code, String msg) {
            return new Reply(code, new JsonPrimitive(""), msg);
        }

        static Reply ok(JsonElement data) {
            return new Reply("0", data, "成功");
        }

        /** A reply of raw bytes (an image, a page) with their content type and HTTP status. */
        static Reply bytes(int status, String contentType, byte[] body) {
            Reply r = new Reply(String.valueOf(status), null, null);
            r.status = status;
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        int status = 200;
        String contentType;
        byte[] body;

        String toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.add("data", data == null ? new JsonPrimitive("") : data);
            o.addProperty("msg", msg);
            return GSON.toJson(o);
        }
    }

    /** A payload that doesn't decrypt or parse. */
    private static final class BadPayload extends Exception {
        BadPayload(String name) {
            super("bad payload " + name);
        }
    }

    /** A file part of a multipart body. */
    static final class Part {
        final String filename;
        final String contentType;
        final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request to /doctor/<KEY>: its parameters, the time t from S, and the caller. */
    final class Call {
        final String key;
        final Map<String, String> params;
        final String t;
        State.Doctor doctor;
        /** The URL's own query parameters (the body's may override them in params). */
        Map<String, String> query = new HashMap<>();
        /** The file parts of a multipart body, by name. */
        Map<String, Part> files = new HashMap<>();
        /** The server's base URL as the caller reached it, e.g. http://host:port. */
        String baseUrl;

        Call(String key, Map<String, String> params, String t) {
            this.key = key;
            this.params = params;
            this.t = t;
        }

        String param(String name) {
            return params.get(name);
        }

        /** The JSON object in parameter name, encrypted with the request's t. */
        JsonObject json(String name) throws BadPayload {
            String text = Crypto.decrypt(t, params.get(name));
            if (text == null) {
                throw new BadPayload(name);
            }
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new BadPayload(name);
            }
        }
    }

    final String appId;
    final String secretKey;
    /** The server's setting (server.properties), read by handlers when they run. */
    final Properties setting = new Properties();
    final State state;
    /** What the patients' side creates (patients, members, followers, orders, reports, measurements). */
    final JsonObject data;
    /** The pictures that the data file names, as images/<objectID>.png beside it (null: none). */
    File dataImages;
    /** The home keys; they also date the orders of the data file for the other keys. */
    final HomeHandlers home;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private StubServer(String appId, String secretKey, State state, JsonObject data) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.state = state;
        this.data = data;
        this.home = new HomeHandlers(this);
        registerHandlers();
    }

    /** The request keys this stand-in answers. */
    private void registerHandlers() {
        handle("USER_LOGIN_3", false, this::login);
        handle("GET_CODE_FOR_ZHUCE_6", false, this::registerCode);
        handle("GET_VERIFICATION_CODE_5", false, this::forgetPasswordCode);
        handle("DOCTOR_REGISTER_7", false, this::register);
        handle("FORGET_DOCTOR_PASSWORD_27", false, this::forgetPassword);
        handle("FINISH_DOCOTOR_DETAIL_18", true, this::finishDetail);
        handle("RONGLIAN_IMINFORMATION_1", true, this::imInfo);
        handle("CHANGE_DOCTOR_PASSWORD_26", true, this::changePassword);
        handle("DOCTOR_OUT_LOGIN_4", true, this::logout);
        handle("GET_DOCTOR_DETAIL_23", true, this::doctorDetail);
        // the other keys, each group from a class of its own
        new PlanHandlers(this).register();
        new PatientHandlers(this).register();
        new RecordHandlers(this).register();
        home.register();
        new MeHandlers(this).register();
        new ClinicHandlers(this).register();
    }

    /** The orders of the data file: the bookings as the home keys date them, and the ended ones (pastOrders). */
    List<JsonObject> orders() {
        List<JsonObject> orders = home.allOrders();
        if (data.has("pastOrders")) {
            for (JsonElement e : data.getAsJsonArray("pastOrders")) {
                orders.add(e.getAsJsonObject());
            }
        }
        return orders;
    }

    /** The patient of the data file with that memberID, or null. */
    JsonObject patient(long memberID) {
        if (data.has("patients")) {
            for (JsonElement e : data.getAsJsonArray("patients")) {
                if (e.getAsJsonObject().get("memberID").getAsLong() == memberID) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Any order of the data file by its id. */
    JsonObject order(String orderID) {
        for (JsonObject o : orders()) {
            if (o.get("orderID").getAsString().equals(orderID)) {
                return o;
            }
        }
        return null;
    }

    void handle(String key, boolean needsToken, Handler handler) {
        routes.put(key, new Route(needsToken, handler));
    }

    /** Serves a page at /page/<name>. */
    void page(String name, Page page) {
        pages.put(name, page);
    }

    /** The address of a page of this server (query: already URL-encoded), for a reply that a WebView loads. */
    String pageUrl(String name, String query) {
        return "http://" + server.getAddress().getHostString() + ":" + port() + "/page/" + name + "?" + query;
    }

    // ---------------------------------------------------------------- account handlers

    /** USER_LOGIN_3: userInfo {tel, password}; 99006 with the new token. */
    private Reply login(Call c) throws Exception {
        JsonObject in = c.json("userInfo");
        State.Doctor d = state.doctors.get(str(in, "tel"));
        if (d == null) {
            return Reply.of("99007", "用户不存在");
        }
        if (!d.password.equals(str(in, "password"))) {
            return Reply.of("99008", "密码错误");
        }
        String token = state.newToken(d);
        state.save();
        return new Reply("99006", new JsonPrimitive(token), "登录成功");
    }

    /** GET_CODE_FOR_ZHUCE_6: tel; a registration code, unless the phone is registered. */
    private Reply registerCode(Call c) {
        String tel = c.param("tel");
        if (state.doctors.containsKey(tel)) {
            return Reply.of("99003", "手机号已经注册");
        }
        sendSmsCode(tel, "register");
        return Reply.of("99004", "验证码已发送");
    }

    /** GET_VERIFICATION_CODE_5: tel; a forgot-password code for a known phone. */
    private Reply forgetPasswordCode(Call c) {
        String tel = c.param("tel");
        if (!state.doctors.containsKey(tel)) {
            return Reply.of("99007", "用户不存在");
        }
        sendSmsCode(tel, "forget");
        return Reply.of("99004", "验证码已发送");
    }

    private void sendSmsCode(String tel, String purpose) {
        State.SmsCode code = state.newSmsCode(tel, purpose, SMS_CODE_LIFETIME_MS);
        state.save();
        System.out.println("SMS code for " + tel + ": " + code.code);
    }

    /** DOCTOR_REGISTER_7: userInfo {tel, password, code, userID = invitation code}; 99006 with a token. */
    private Reply register(Call c) throws Exception {
        JsonObject in = c.json("userInfo");
        String tel = str(in, "tel");
        if (!state.smsCodeMatches(tel, "register", str(in, "code"))) {
            return Reply.of("99011", "验证码无效或超时");
        }
        String invitation = str(in, "userID");
        boolean invited = invitation != null && !invitation.isEmpty();
        if (invited && state.doctorByUserID(invitation) == null) {
            return Reply.of("99016", "推荐码无效");
        }
        if (state.doctors.containsKey(tel)) {
            return Reply.of("99003", "手机号已经注册");
        }
        State.Doctor d = state.addDoctor(tel, str(in, "password"));
        d.invitedBy = invited ? invitation : null;
        state.dropSmsCode(tel);
        String token = state.newToken(d);
        state.save();
        return new Reply("99006", new JsonPrimitive(token), "注册成功");
    }

    /** FORGET_DOCTOR_PASSWORD_27: userInfo {tel, password, code}; sets the password. */
    private Reply forgetPassword(Call c) throws Exception {
        JsonObject in = c.json("userInfo");
        String tel = str(in, "tel");
        if (!state.smsCodeMatches(tel, "forget", str(in, "code"))) {
            return Reply.of("99011", "验证码无效或超时");
        }
        State.Doctor d = state.doctors.get(tel);
        if (d == null) {
            return Reply.of("99007", "用户不存在");
        }
        d.password = str(in, "password");
        state.dropSmsCode(tel);
        state.save();
        return Reply.ok(new JsonPrimitive(""));
    }

    /** FINISH_DOCOTOR_DETAIL_18: userInfo {realName, hospital, title, department}; stores them. */
    private Reply finishDetail(Call c) throws Exception {
        JsonObject in = c.json("userInfo");
        State.Doctor d = c.doctor;
        d.realName = str(in, "realName");
        d.hospital = str(in, "hospital");
        if (in.has("title")) {
            d.title = str(in, "title");
        }
        d.department = str(in, "department");
        state.save();
        return Reply.ok(new JsonPrimitive(""));
    }

    /** RONGLIAN_IMINFORMATION_1: data = enc(secret, {userID, appID, appToken}). */
    private Reply imInfo(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("userID", c.doctor.userID);
        o.addProperty("appID", appId);
        o.addProperty("appToken", c.doctor.imToken);
        return Reply.ok(new JsonPrimitive(Crypto.encrypt(secretKey, GSON.toJson(o))));
    }

    /** CHANGE_DOCTOR_PASSWORD_26: password = enc(t, {old, new}); 99013 if old is wrong. */
    private Reply changePassword(Call c) throws Exception {
        JsonObject in = c.json("password");
        if (!c.doctor.password.equals(str(in, "old"))) {
            return Reply.of("99013", "原密码有误");
        }
        c.doctor.password = str(in, "new");
        state.save();
        return Reply.ok(new JsonPrimitive(""));
    }

    /** DOCTOR_OUT_LOGIN_4: ends the token; the caller logs out on 99009. */
    private Reply logout(Call c) {
        state.endToken(c.param("T"));
        state.save();
        return Reply.of("99009", "退出成功");
    }

    /** GET_DOCTOR_DETAIL_23: data = enc(secret, the profile as MyDetailModel's fields). */
    private Reply doctorDetail(Call c) {
        State.Doctor d = c.doctor;
        JsonObject o = new JsonObject();
        o.addProperty("objectID", d.objectID);
        o.addProperty("realName", text(d.realName));
        o.addProperty("idNumber", text(d.idNumber));
        o.addProperty("headIcon", d.headIcon);
        o.addProperty("birthday", text(d.birthday));
        o.addProperty("description", text(d.description));
        o.addProperty("dpc", d.dpc);
        o.addProperty("dqc1", d.dqc1);
        o.addProperty("dqc2", d.dqc2);
        o.addProperty("doctorCertificate", text(d.doctorCertificate));
        o.addProperty("sex", text(d.sex));
        o.addProperty("title", text(d.title));
        o.addProperty("tel", d.tel);
        o.addProperty("hospitalID", d.hospitalID);
        o.addProperty("hospital", text(d.hospital));
        o.addProperty("departmentID", d.departmentID);
        o.addProperty("department", text(d.department));
        o.addProperty("regeditHospitalID", d.regeditHospitalID);
        o.addProperty("usable", d.usable());
        o.addProperty("sign", d.sign);
        return Reply.ok(new JsonPrimitive(Crypto.encrypt(secretKey, GSON.toJson(o))));
    }

    // ---------------------------------------------------------------- dispatch

    /** /doctor/<KEY>: signature, token, then the key's handler. */
    private void serveDoctor(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/doctor/".length());
        Map<String, Part> files = new HashMap<>();
        Map<String, String> params = readParams(ex, files);
        Map<String, String> query = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), query);
        String baseUrl = "http://" + ex.getRequestHeaders().getFirst("Host");
        Reply reply;
        synchronized (state) {
            reply = dispatch(key, params, query, files, baseUrl);
        }
        System.out.println("[stub] " + key + " -> " + reply.code);
        if (reply.body != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
            return;
        }
        send(ex, 200, reply.toJson());
    }

    private Reply dispatch(String key, Map<String, String> params, Map<String, String> query,
            Map<String, Part> files, String baseUrl) {
        Route route = routes.get(key);
        if (route == null) {
            return Reply.of("99404", "not implemented");
        }
        String t = appId.equals(params.get("A")) ? Crypto.decrypt(secretKey, params.get("S")) : null;
        if ((t == null || t.isEmpty()) && appId.equals(params.get("A")) && params.get("time") != null
                && Crypto.md5Signature(params.get("T"), appId, params.get("time"), secretKey).equals(params.get("S"))) {
            // signed in the URL (BaseDoctorProvider.getUrl): S = MD5 of the sorted T, A, time and secret
            t = "000" + params.get("time");
        }
        if (t == null || t.isEmpty()) {
            return Reply.of("99001", "签名错误");
        }
        Call call = new Call(key, params, t);
        call.query = query;
        call.files = files;
        call.baseUrl = baseUrl;
        if (route.needsToken) {
            call.doctor = state.doctorByToken(params.get("T"));
            if (call.doctor == null) {
                return Reply.of("59001", "登录已失效");
            }
        }
        try {
            return route.handler.handle(call);
        } catch (BadPayload e) {
            return Reply.of("99010", "接收数据出错");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET /page/<name>?…: the page's HTML, or 404 for a page that isn't there. */
    private void servePage(HttpExchange ex) throws IOException {
        Page page = pages.get(ex.getRequestURI().getPath().substring("/page/".length()));
        if (page == null) {
            send(ex, 404, "text/html; charset=UTF-8", "<html><body>404</body></html>");
            return;
        }
        Map<String, String> query = readParams(ex);
        String html;
        synchronized (state) {
            html = page.render(query);
        }
        send(ex, 200, "text/html; charset=UTF-8", html);
    }

    /** POST /im/send (from, to, text): stores the message, replies {"id":…}. */
    private void serveImSend(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "{}");
            return;
        }
        Map<String, String> params = readParams(ex);
        State.Message m;
        synchronized (state) {
            m = state.addMessage(params.get("from"), params.get("to"), params.get("text"));
            state.save();
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        send(ex, 200, GSON.toJson(o));
    }

    /** GET /im/poll?userId=X&after=N: the messages to X with an id above N. */
    private void serveImPoll(HttpExchange ex) throws IOException {
        Map<String, String> params = readParams(ex);
        String after = params.get("after");
        List<State.Message> list;
        synchronized (state) {
            list = state.messagesTo(params.get("userId"), after == null || after.isEmpty() ? 0 : Long.parseLong(after));
        }
        JsonArray arr = new JsonArray();
        for (State.Message m : list) {
            arr.add(GSON.toJsonTree(m));
        }
        send(ex, 200, GSON.toJson(arr));
    }

    /** The query's parameters, then those of a form body. */
    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        return readParams(ex, new HashMap<>());
    }

    /** The query's parameters, then those of a form or multipart body; file parts go to files. */
    private static Map<String, String> readParams(HttpExchange ex, Map<String, Part> files) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (body.length > 0 && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params, files);
        }
        return params;
    }

    /** Splits a multipart/form-data body: text parts go to params, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, start);
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null) {
                String partType = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        partType = line.substring("content-type:".length()).trim();
                    }
                }
                files.put(name, new Part(filename, partType, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    /** The value of attr="..." in a part's Content-Disposition header, or null. */
    private static String headerParam(String headers, String attr) {
        int i = headers.indexOf("; " + attr + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + attr.length() + 4;
        return new String(headers.substring(from, headers.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", json);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A string member of o, or null when absent or JSON null. */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    // ---------------------------------------------------------------- start and stop

    /**
     * Starts a server on 127.0.0.1 (port 0 = a free port), with its state in stateFile and the
     * patients' side read from dataFile (null or missing: none).
     */
    public static StubServer start(int port, String appId, String secretKey, File stateFile, File dataFile)
            throws IOException {
        StubServer s = new StubServer(appId, secretKey, State.load(stateFile), loadData(dataFile));
        s.dataImages = dataFile == null ? null : new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/doctor/", ex -> s.guard(ex, s::serveDoctor));
        s.server.createContext("/im/send", ex -> s.guard(ex, s::serveImSend));
        s.server.createContext("/im/poll", ex -> s.guard(ex, s::serveImPoll));
        s.server.createContext("/page/", ex -> s.guard(ex, s::servePage));
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    private interface Exchange {
        void serve(HttpExchange ex) throws IOException;
    }

    /** Runs one exchange; an unexpected failure replies 500 instead of dropping the connection. */
    private void guard(HttpExchange ex, Exchange serve) throws IOException {
        try {
            serve.serve(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        } finally {
            ex.close();
        }
    }

    private static JsonObject loadData(File dataFile) throws IOException {
        if (dataFile == null || !dataFile.isFile()) {
            return new JsonObject();
        }
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** The port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Sets one entry of the server's setting while it runs (e.g. newestVersion). */
    public void setting(String name, String value) {
        synchronized (state) {
            setting.setProperty(name, value);
        }
    }

    /** The latest SMS code handed out for the phone number, or null. */
    public String lastSmsCode(String tel) {
        synchronized (state) {
            State.SmsCode c = state.smsCodes.get(tel);
            return c == null ? null : c.code;
        }
    }

    /**
     * Starts the server from its setting file (args[0], default stubs/server/server.properties):
     * port, appId, secretKey, stateDir and dataFile (relative paths are taken from the setting
     * file's folder).
     */
    public static void main(String[] args) throws IOException {
        File settings = new File(args.length > 0 ? args[0] : "stubs/server/server.properties");
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(settings.toPath(), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        File base = settings.getAbsoluteFile().getParentFile();
        File stateDir = resolve(base, p.getProperty("stateDir", "state"));
        stateDir.mkdirs();
        File dataFile = resolve(base, p.getProperty("dataFile", "data.json"));
        StubServer s = start(Integer.parseInt(p.getProperty("port", "8686").trim()),
                p.getProperty("appId").trim(), p.getProperty("secretKey").trim(),
                new File(stateDir, "state.json"), dataFile);
        s.setting.putAll(p);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    private static File resolve(File base, String path) {
        File f = new File(path.trim());
        return f.isAbsolute() ? f : new File(base, path.trim());
    }
}
