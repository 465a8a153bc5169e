/*
 * Stand-in for the service's server (which can't be had here): the keys of the Me tab of the
 * doctor app. Uploaded images (avatar, certificates, signature) kept as files in the state's
 * folder and served back by objectID, as are the data file's pictures (images/ beside it); the profile edit; finance totals and the income list from
 * the data file; the newest app version from the server's setting; research projects (the data
 * file's published ones and each doctor's own submissions) with a page rendered for each.
 */
package com.evralio.stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/** The keys of the Me tab; their state is kept in {@code state.store("me")}. */
final class MeHandlers {

    /** Where the app's own research pages are served: {base}/doctor/RESEARCH_PROJECT_PAGE. */
    private static final String RESEARCH_PAGE = "RESEARCH_PROJECT_PAGE";
    private static final String PUBLISHED = "PUBLISH";

    private final StubServer server;

    MeHandlers(StubServer server) {
        this.server = server;
    }

    void register() {
        server.handle("UPLOADING_DOCTOR_HEAD_19", true, this::uploadHead);
        server.handle("UPLOADING_DOCTOR_CERTIFICATE_16", true, this::uploadCertificate);
        server.handle("UPLOADING_DOCTOR_AUTOGRAPH_20", true, this::uploadAutograph);
        server.handle("GET_PHOTO_THUMILE_35", true, this::image);
        server.handle("GET_PHOTO_YIMG_36", true, this::image);
        server.handle("GET_DOCTOR_HEAD_24", true, this::doctorHead);
        server.handle("CHANGE_DOCTOR_DETAIL_17", true, this::changeDetail);
        server.handle("GET_MY_ACCOUNT_59", true, this::myAccount);
        server.handle("GET_INCOME_DETAIL_65", true, this::incomeDetail);
        server.handle("GET_NEW_VERSION_34", true, this::newVersion);
        server.handle("GET_SCIENTIFICRESEARCH_69", true, this::researchList);
        server.handle("ADDSCIENTIFICRESEARCH_70", true, this::addResearch);
        server.handle(RESEARCH_PAGE, true, this::researchPage);
    }

    private JsonObject store() {
        return server.state.store("me");
    }

    // ---------------------------------------------------------------- images

    /** UPLOADING_DOCTOR_HEAD_19: the file becomes the doctor's headIcon; data = its objectID. */
    private StubServer.Reply uploadHead(StubServer.Call c) throws IOException {
        StubServer.Reply refused = refuseUpload(c);
        if (refused != null) {
            return refused;
        }
        c.doctor.headIcon = saveImage(c, c.doctor.headIcon);
        return saved(c.doctor.headIcon);
    }

    /** UPLOADING_DOCTOR_CERTIFICATE_16, &type=dqc1/dqc2/dpc/doctorCertificate: sets that certificate. */
    private StubServer.Reply uploadCertificate(StubServer.Call c) throws IOException {
        StubServer.Reply refused = refuseUpload(c);
        if (refused != null) {
            return refused;
        }
        String type = c.query.get("type") == null ? "" : c.query.get("type").trim();
        if (!Arrays.asList("dqc1", "dqc2", "dpc", "doctorCertificate").contains(type)) {
            return StubServer.Reply.of("99010", "证书类型有误");
        }
        long current = "dqc1".equals(type) ? c.doctor.dqc1 : "dqc2".equals(type) ? c.doctor.dqc2
                : "dpc".equals(type) ? c.doctor.dpc : number(c.doctor.doctorCertificate);
        long id = saveImage(c, current);
        if ("dqc1".equals(type)) {
            c.doctor.dqc1 = id;
        } else if ("dqc2".equals(type)) {
            c.doctor.dqc2 = id;
        } else if ("dpc".equals(type)) {
            c.doctor.dpc = id;
        } else {
            c.doctor.doctorCertificate = String.valueOf(id);
        }
        return saved(id);
    }

    /** UPLOADING_DOCTOR_AUTOGRAPH_20: the file becomes the doctor's signature (sign). */
    private StubServer.Reply uploadAutograph(StubServer.Call c) throws IOException {
        StubServer.Reply refused = refuseUpload(c);
        if (refused != null) {
            return refused;
        }
        c.doctor.sign = saveImage(c, c.doctor.sign);
        return saved(c.doctor.sign);
    }

    private StubServer.Reply saved(long id) {
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(String.valueOf(id)));
    }

    /**
     * Why an upload is refused, or null: the query must carry T, A, time and S = the uppercase hex
     * MD5 of the four of T, A, time and the secret in natural string order; the body a part "file".
     */
    private StubServer.Reply refuseUpload(StubServer.Call c) {
        String t = c.query.get("T");
        String a = c.query.get("A");
        String time = c.query.get("time");
        String s = c.query.get("S");
        if (t == null || a == null || time == null || s == null || !s.equals(Crypto.md5Signature(t, a, time, server.secretKey))) {
            return StubServer.Reply.of("99001", "签名错误");
        }
        StubServer.Part file = c.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return StubServer.Reply.of("99010", "上传的文件不能为空");
        }
        return null;
    }

    /**
     * Keeps the part "file" as images/<id>.<ext> in the state's folder and returns its objectID. A
     * picture that replaces the doctor's earlier one (current) keeps its objectID, so the screens
     * that redraw it by the id they hold show the new one.
     */
    private long saveImage(StubServer.Call c, long current) throws IOException {
        StubServer.Part file = c.files.get("file");
        JsonObject store = store();
        if (!store.has("images")) {
            store.add("images", new JsonObject());
        }
        JsonObject images = store.getAsJsonObject("images");
        long id = current;
        JsonObject old = images.getAsJsonObject(String.valueOf(current));
        if (old != null && c.doctor.objectID.equals(old.get("doctor").getAsString())) {
            new File(new File(server.state.folder(), "images"), old.get("file").getAsString()).delete();
        } else {
            id = store.has("nextImageID") ? store.get("nextImageID").getAsLong() : 70001;
            while (dataImage(String.valueOf(id)) != null) { // an id of the data file's pictures
                id++;
            }
            store.addProperty("nextImageID", id + 1);
        }
        String ext = file.contentType.startsWith("image/png") ? ".png"
                : file.contentType.startsWith("image/jpeg") ? ".jpg" : ".bin";
        File dir = new File(server.state.folder(), "images");
        dir.mkdirs();
        Files.write(new File(dir, id + ext).toPath(), file.bytes);
        JsonObject image = new JsonObject();
        image.addProperty("file", id + ext);
        image.addProperty("contentType", file.contentType);
        image.addProperty("doctor", c.doctor.objectID);
        images.add(String.valueOf(id), image);
        return id;
    }

    /** The data file's picture of that objectID, null when it has none. */
    private File dataImage(String objectID) {
        File file = server.dataImages == null ? null : new File(server.dataImages, objectID + ".png");
        return file != null && file.isFile() ? file : null;
    }

    /** GET_PHOTO_THUMILE_35 / GET_PHOTO_YIMG_36 ?objectID: the image's bytes (an upload's, else the data file's), 404 when unknown. */
    private StubServer.Reply image(StubServer.Call c) throws IOException {
        return imageReply(c.param("objectID"));
    }

    /** GET_DOCTOR_HEAD_24: the calling doctor's avatar, 404 when none was uploaded. */
    private StubServer.Reply doctorHead(StubServer.Call c) throws IOException {
        return imageReply(String.valueOf(c.doctor.headIcon));
    }

    private StubServer.Reply imageReply(String objectID) throws IOException {
        JsonObject images = store().getAsJsonObject("images");
        JsonObject image = images == null || objectID == null ? null : images.getAsJsonObject(objectID.trim());
        File file = image != null ? new File(new File(server.state.folder(), "images"), image.get("file").getAsString())
                : objectID == null ? null : dataImage(objectID.trim());
        if (file == null || !file.isFile()) {
            return StubServer.Reply.bytes(404, "text/plain; charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8));
        }
        return StubServer.Reply.bytes(200, image == null ? "image/png" : image.get("contentType").getAsString(),
                Files.readAllBytes(file.toPath()));
    }

    // ---------------------------------------------------------------- profile

    /**
     * CHANGE_DOCTOR_DETAIL_17: userInfo {sex?, idNumber, birthday, hospitalID, departmentID, title?,
     * description, regeditHospitalID}; stores them in the profile.
     */
    private StubServer.Reply changeDetail(StubServer.Call c) throws Exception {
        JsonObject in = c.json("userInfo");
        State.Doctor d = c.doctor;
        if (in.has("sex")) {
            d.sex = str(in, "sex");
        }
        d.idNumber = str(in, "idNumber");
        d.birthday = str(in, "birthday");
        d.hospitalID = number(in, "hospitalID");
        d.departmentID = number(in, "departmentID");
        if (in.has("title")) {
            d.title = str(in, "title");
        }
        d.description = str(in, "description");
        d.regeditHospitalID = number(in, "regeditHospitalID");
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(""));
    }

    // ---------------------------------------------------------------- finance

    /** GET_MY_ACCOUNT_59: {income, expenditure}, the sums of the income list's two columns. */
    private StubServer.Reply myAccount(StubServer.Call c) {
        BigDecimal income = BigDecimal.ZERO;
        BigDecimal expenditure = BigDecimal.ZERO;
        for (JsonObject row : cashRows()) {
            income = income.add(new BigDecimal(row.get("income").getAsString()));
            expenditure = expenditure.add(new BigDecimal(row.get("expenditure").getAsString()));
        }
        JsonObject o = new JsonObject();
        o.addProperty("income", money(income));
        o.addProperty("expenditure", money(expenditure));
        return StubServer.Reply.ok(o);
    }

    /** GET_INCOME_DETAIL_65 (page, rows): {count, data: [{affirmtime, caption, income, expenditure}]}, newest first. */
    private StubServer.Reply incomeDetail(StubServer.Call c) {
        List<JsonObject> rows = cashRows();
        rows.sort((x, y) -> y.get("affirmtime").getAsString().compareTo(x.get("affirmtime").getAsString()));
        return page(c, rows);
    }

    /**
     * The doctor's account movements from the data file: each paid order (payStatus "Y") with its
     * fee as income; each withdrawal (withdrawals: {affirmtime, amount}) as expenditure.
     */
    private List<JsonObject> cashRows() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(server.data, "orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!"Y".equals(str(order, "payStatus")) || !order.has("fee")) {
                continue;
            }
            String costType = str(order, "costType");
            rows.add(cashRow(str(order, "planDate") + " " + str(order, "beginTime") + ":00",
                    "V".equals(costType) ? "singleVideo" : "P".equals(costType) ? "vipvideo" : "",
                    new BigDecimal(str(order, "fee")), BigDecimal.ZERO));
        }
        for (JsonElement e : array(server.data, "withdrawals")) {
            JsonObject w = e.getAsJsonObject();
            rows.add(cashRow(str(w, "affirmtime"), "提现", BigDecimal.ZERO, new BigDecimal(str(w, "amount"))));
        }
        return rows;
    }

    private static JsonObject cashRow(String affirmtime, String caption, BigDecimal income, BigDecimal expenditure) {
        JsonObject row = new JsonObject();
        row.addProperty("affirmtime", affirmtime);
        row.addProperty("caption", caption);
        row.addProperty("income", money(income));
        row.addProperty("expenditure", money(expenditure));
        return row;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    // ---------------------------------------------------------------- settings

    /** GET_NEW_VERSION_34: {version, description} of the newest app (setting newestVersion); "" when none is set. */
    private StubServer.Reply newVersion(StubServer.Call c) {
        String version = server.setting.getProperty("newestVersion", "").trim();
        if (version.isEmpty()) {
            return StubServer.Reply.ok(new JsonPrimitive(""));
        }
        JsonObject o = new JsonObject();
        o.addProperty("version", version);
        o.addProperty("description", server.setting.getProperty("newestVersionDescription", "").trim());
        return StubServer.Reply.ok(o);
    }

    // ---------------------------------------------------------------- research projects

    /**
     * GET_SCIENTIFICRESEARCH_69 (page, rows): the doctor's own submissions (newest first), then the
     * data file's published projects (researchProjects); a published one carries the URL of its page.
     */
    private StubServer.Reply researchList(StubServer.Call c) {
        List<JsonObject> all = new ArrayList<>();
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : ownProjects(c.doctor)) {
            own.add(0, e.getAsJsonObject());
        }
        all.addAll(own);
        for (JsonElement e : array(server.data, "researchProjects")) {
            all.add(e.getAsJsonObject());
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : all) {
            JsonObject item = new JsonObject();
            item.addProperty("projectID", str(p, "projectID"));
            item.addProperty("name", str(p, "name"));
            item.addProperty("status", str(p, "status"));
            item.addProperty("people", p.has("people") ? p.get("people").getAsLong() : 0);
            item.addProperty("publishDate", str(p, "publishDate"));
            if (PUBLISHED.equals(str(p, "status"))) {
                item.addProperty("url", c.baseUrl + "/doctor/" + RESEARCH_PAGE);
            }
            items.add(item);
        }
        return page(c, items);
    }

    /**
     * ADDSCIENTIFICRESEARCH_70: data = {name, expectPeople, personInCharge, description}, each value
     * the UTF-8 bytes of the text read as Latin-1; stored undone, unpublished, dated today.
     */
    private StubServer.Reply addResearch(StubServer.Call c) {
        JsonObject in;
        try {
            in = JsonParser.parseString(c.param("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return StubServer.Reply.of("99010", "接收数据出错");
        }
        JsonObject project = new JsonObject();
        for (String field : new String[] {"name", "expectPeople", "personInCharge", "description"}) {
            String value = str(in, field);
            if (value == null || value.trim().isEmpty()) {
                return StubServer.Reply.of("99010", "项目信息不完整");
            }
            project.addProperty(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        JsonObject store = store();
        long id = store.has("nextProjectID") ? store.get("nextProjectID").getAsLong() : 81001;
        store.addProperty("nextProjectID", id + 1);
        project.addProperty("projectID", String.valueOf(id));
        project.addProperty("status", "AUDIT");
        project.addProperty("people", 0);
        project.addProperty("publishDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        ownProjects(c.doctor).add(project);
        server.state.save();
        JsonObject reply = new JsonObject();
        reply.addProperty("count", 1);
        JsonArray data = new JsonArray();
        data.add(project);
        reply.add("data", data);
        return StubServer.Reply.ok(reply);
    }

    /** The doctor's own projects, oldest first (made on first use). */
    private JsonArray ownProjects(State.Doctor d) {
        JsonObject store = store();
        if (!store.has("projects")) {
            store.add("projects", new JsonObject());
        }
        JsonObject byDoctor = store.getAsJsonObject("projects");
        if (!byDoctor.has(d.objectID)) {
            byDoctor.add(d.objectID, new JsonArray());
        }
        return byDoctor.getAsJsonArray(d.objectID);
    }

    /** RESEARCH_PROJECT_PAGE ?projectID: the page of a published project, 404 when there is none. */
    private StubServer.Reply researchPage(StubServer.Call c) {
        String id = c.param("projectID");
        JsonObject project = null;
        List<JsonElement> candidates = new ArrayList<>();
        array(server.data, "researchProjects").forEach(candidates::add);
        ownProjects(c.doctor).forEach(candidates::add);
        for (JsonElement e : candidates) {
            JsonObject p = e.getAsJsonObject();
            if (PUBLISHED.equals(str(p, "status")) && str(p, "projectID").equals(id)) {
                project = p;
            }
        }
        if (project == null) {
            return StubServer.Reply.bytes(404, "text/plain; charset=UTF-8", "no such project".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(str(project, "name"))
                + "</title></head><body><h1>" + html(str(project, "name")) + "</h1>"
                + "<p>项目负责人：" + html(str(project, "personInCharge")) + "</p>"
                + "<p>课题单位：" + html(str(project, "description")) + "</p>"
                + "<p>预计人数：" + html(str(project, "expectPeople")) + "</p>"
                + "<p>" + project.get("people").getAsLong() + "人参与调查</p>"
                + "<p>发布时间" + html(str(project, "publishDate")) + "</p></body></html>";
        return StubServer.Reply.bytes(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    /** One page of rows (page from 1, rows per page, default 20): {count, data}. */
    private static StubServer.Reply page(StubServer.Call c, List<JsonObject> rows) {
        int page = c.param("page") == null ? 1 : Integer.parseInt(c.param("page").trim());
        int size = c.param("rows") == null ? 20 : Integer.parseInt(c.param("rows").trim());
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            data.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", rows.size());
        o.add("data", data);
        return StubServer.Reply.ok(o);
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    /** A string member of o, or null when absent or JSON null. */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A number member of o given as a number or a string; 0 when absent or empty. */
    private static long number(JsonObject o, String name) {
        return number(str(o, name));
    }

    /** The number in s; 0 when null, empty or not a number. */
    private static long number(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
