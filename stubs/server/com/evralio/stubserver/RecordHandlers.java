/*
 * Stand-in for the service's server, which can't be had here: the keys of a patient's records,
 * which read them from the data file (stubs/server/data.json): inspection
 * reports and tongue pictures by category or by date, one report, offline prescriptions, blood
 * pressure and glucose readings, sleep and constitution checks, and the pages that the sleep and
 * constitution WebView screens load (/page/sleep, /page/sleepCurve, /page/constitution).
 */
package com.evralio.stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The request keys and pages of a patient's records. Records are read only; nothing is stored. */
final class RecordHandlers {

    /** Newest first, by a "yyyy-MM-dd" member. */
    private static Comparator<JsonObject> newestFirst(String dateField) {
        return (a, b) -> text(b, dateField).compareTo(text(a, dateField));
    }

    private final StubServer server;

    RecordHandlers(StubServer server) {
        this.server = server;
    }

    void register() {
        server.handle("GET_DOCOTOR_VISITING_ZHZHU_44", true, this::reportCategories);
        server.handle("GET_DOCOTOR_VISITING_PLAN_43", true, this::reportDates);
        server.handle("GET_MY_REPORTERS_50", true, this::reportsOfCategory);
        server.handle("GET_MEMBER_MYREPORTERCATEGORIES_31", true, this::reportsOfDate);
        server.handle("GET_MY_REPORTER_48", true, this::report);
        server.handle("GET_OFFLINE_PRECRIPITION_57", true, this::offlinePrescriptions);
        server.handle("GET_OTHER_BLOOD_PRESSURE_37", true, this::bloodPressure);
        server.handle("GET_BLOOD_GLUCOSE_42", true, this::bloodGlucose);
        server.handle("GET_SLEEP_LIST_38", true, this::sleepList);
        server.handle("GET_SLEEP_CURVE_39", true, this::sleepCurve);
        server.handle("GET_CONSTITUION_LIST_40", true, this::constitutionList);
        server.handle("GET_CONSTITUION_NEW_DETAIL_41", true, this::latestConstitution);
        server.page("sleep", this::sleepPage);
        server.page("sleepCurve", this::sleepCurvePage);
        server.page("constitution", this::constitutionPage);
    }

    // ---------------------------------------------------------------- reports

    /** 44: the categories the member has reports in, as rows {objectID = categoryID, name}. */
    private StubServer.Reply reportCategories(StubServer.Call c) {
        List<JsonObject> reports = ofMember(array(server.data, "reports"), c.param("memberID"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject category : array(server.data, "reportCategories")) {
            String id = text(category, "categoryID");
            if (reports.stream().anyMatch(r -> id.equals(text(r, "categoryID")))) {
                JsonObject row = new JsonObject();
                row.addProperty("objectID", Long.parseLong(id));
                row.addProperty("name", text(category, "name"));
                rows.add(row);
            }
        }
        return page(rows, c);
    }

    /** 43: the days the member has reports on, newest first, as rows {reportDate}. */
    private StubServer.Reply reportDates(StubServer.Call c) {
        List<JsonObject> reports = ofMember(array(server.data, "reports"), c.param("memberID"));
        reports.sort(newestFirst("reportDate"));
        Set<String> days = new LinkedHashSet<>();
        for (JsonObject r : reports) {
            days.add(text(r, "reportDate"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String day : days) {
            JsonObject row = new JsonObject();
            row.addProperty("reportDate", day);
            rows.add(row);
        }
        return page(rows, c);
    }

    /** 50: the member's reports of a category (-400: tongue pictures), newest first, {objectID, name, reportDate}. */
    private StubServer.Reply reportsOfCategory(StubServer.Call c) {
        String category = c.param("categoryID");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : ofMember(array(server.data, "reports"), c.param("memberID"))) {
            if (text(r, "categoryID").equals(category)) {
                rows.add(reportRow(r, true));
            }
        }
        rows.sort(newestFirst("reportDate"));
        return page(rows, c);
    }

    /** 31: the member's reports of one day, {objectID, name}: the rows a day's list opens one by one. */
    private StubServer.Reply reportsOfDate(StubServer.Call c) {
        String day = c.param("reportDate");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : ofMember(array(server.data, "reports"), c.param("memberID"))) {
            if (text(r, "reportDate").equals(day)) {
                rows.add(reportRow(r, false));
            }
        }
        return page(rows, c);
    }

    private static JsonObject reportRow(JsonObject r, boolean withDate) {
        JsonObject row = new JsonObject();
        row.addProperty("objectID", r.get("objectID").getAsLong());
        row.addProperty("name", text(r, "name"));
        if (withDate) {
            row.addProperty("reportDate", text(r, "reportDate"));
        }
        return row;
    }

    /** 48: one report or offline prescription of the member, as [{reportDate, description, imgID}]; 79003 if none. */
    private StubServer.Reply report(StubServer.Call c) {
        String id = c.param("reportID");
        List<JsonObject> all = new ArrayList<>(array(server.data, "reports"));
        all.addAll(array(server.data, "offlinePrescriptions"));
        for (JsonObject r : ofMember(all, c.param("memberID"))) {
            if (text(r, "objectID").equals(id)) {
                JsonObject o = new JsonObject();
                o.addProperty("reportDate", text(r, "reportDate"));
                o.addProperty("description", text(r, "description"));
                o.addProperty("imgID", text(r, "imgID"));
                JsonArray list = new JsonArray();
                list.add(o);
                return StubServer.Reply.ok(list);
            }
        }
        return StubServer.Reply.of("79003", "无病历信息");
    }

    /** 57: the member's offline prescriptions, newest first, {objectID, reportDate}. */
    private StubServer.Reply offlinePrescriptions(StubServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : ofMember(array(server.data, "offlinePrescriptions"), c.param("memberID"))) {
            JsonObject row = new JsonObject();
            row.addProperty("objectID", p.get("objectID").getAsLong());
            row.addProperty("reportDate", text(p, "reportDate"));
            rows.add(row);
        }
        rows.sort(newestFirst("reportDate"));
        return page(rows, c);
    }

    // ---------------------------------------------------------------- measurements

    /** 37: {data: the member's blood pressure readings} as the data file has them. */
    private StubServer.Reply bloodPressure(StubServer.Call c) {
        return allOf(array(measurements(), "bloodPressure"), c.param("memberID"));
    }

    /** 42: {data: the member's blood glucose readings}, bloodBlucoseTime one of ES/AB/BL/AL/BD/AD/BS. */
    private StubServer.Reply bloodGlucose(StubServer.Call c) {
        return allOf(array(measurements(), "bloodGlucose"), c.param("memberID"));
    }

    private static StubServer.Reply allOf(List<JsonObject> records, String memberID) {
        JsonArray list = new JsonArray();
        for (JsonObject r : ofMember(records, memberID)) {
            list.add(r.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("data", list);
        return StubServer.Reply.ok(o);
    }

    // ---------------------------------------------------------------- sleep and constitution

    /** 38: the member's sleep checks, newest first, {objectID, askDate, url of the report's page}. */
    private StubServer.Reply sleepList(StubServer.Call c) {
        return checks(array(measurements(), "sleep"), c, "sleep");
    }

    /** 40: the member's constitution checks, newest first, {objectID, askDate, url of the check's page}. */
    private StubServer.Reply constitutionList(StubServer.Call c) {
        return checks(array(measurements(), "constitution"), c, "constitution");
    }

    private StubServer.Reply checks(List<JsonObject> records, StubServer.Call c, String pageName) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : ofMember(records, c.param("memberId"))) {
            JsonObject row = new JsonObject();
            row.addProperty("objectID", r.get("objectID").getAsLong());
            row.addProperty("askDate", text(r, "askDate"));
            row.addProperty("url", server.pageUrl(pageName, "objectID=" + text(r, "objectID")));
            rows.add(row);
        }
        rows.sort(newestFirst("askDate"));
        return page(rows, c);
    }

    /** 39: the URL of the member's sleep curve page; 79001 when the member has no sleep check. */
    private StubServer.Reply sleepCurve(StubServer.Call c) {
        String memberId = c.param("memberId");
        if (ofMember(array(measurements(), "sleep"), memberId).isEmpty()) {
            return StubServer.Reply.of("79001", "暂无睡眠检测记录");
        }
        return StubServer.Reply.ok(new JsonPrimitive(server.pageUrl("sleepCurve", "memberId=" + encode(memberId))));
    }

    /** 41: the URL of the page of the member's latest constitution check; 79001 when there is none. */
    private StubServer.Reply latestConstitution(StubServer.Call c) {
        List<JsonObject> checks = ofMember(array(measurements(), "constitution"), c.param("memberId"));
        if (checks.isEmpty()) {
            return StubServer.Reply.of("79001", "暂无体质检测记录");
        }
        checks.sort(newestFirst("askDate"));
        return StubServer.Reply.ok(new JsonPrimitive(server.pageUrl("constitution", "objectID=" + text(checks.get(0), "objectID"))));
    }

    /** /page/sleep?objectID=: one sleep check. */
    private String sleepPage(Map<String, String> query) {
        JsonObject r = byId(array(measurements(), "sleep"), query.get("objectID"));
        if (r == null) {
            return html("睡眠检测报告", "<p>没有这份睡眠检测报告</p>");
        }
        return html("睡眠检测报告", "<p>" + esc(patientName(r)) + "</p>"
                + "<p>检测日期：" + esc(text(r, "askDate")) + "</p>"
                + "<p>睡眠评分：" + esc(text(r, "score")) + "</p>"
                + "<p>总睡眠时长：" + duration(r, "totalSleepMinutes") + "</p>"
                + "<p>深睡时长：" + duration(r, "deepSleepMinutes") + "</p>");
    }

    /** /page/sleepCurve?memberId=: the member's sleep checks in date order, a line of the scores and a table. */
    private String sleepCurvePage(Map<String, String> query) {
        List<JsonObject> records = ofMember(array(measurements(), "sleep"), query.get("memberId"));
        records.sort(newestFirst("askDate").reversed());
        StringBuilder points = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < records.size(); i++) {
            JsonObject r = records.get(i);
            int score = r.has("score") ? r.get("score").getAsInt() : 0;
            points.append(20 + i * 60).append(',').append(110 - score).append(' ');
            rows.append("<tr><td>").append(esc(text(r, "askDate"))).append("</td><td>").append(score)
                    .append("</td><td>").append(duration(r, "totalSleepMinutes")).append("</td><td>")
                    .append(duration(r, "deepSleepMinutes")).append("</td></tr>");
        }
        String name = records.isEmpty() ? "" : patientName(records.get(0));
        return html("睡眠曲线", "<p>" + esc(name) + "</p>"
                + "<svg width=\"" + (40 + records.size() * 60) + "\" height=\"120\"><polyline fill=\"none\" stroke=\"#1e88e5\" points=\""
                + points.toString().trim() + "\"/></svg>"
                + "<table><tr><th>日期</th><th>评分</th><th>总睡眠</th><th>深睡</th></tr>" + rows + "</table>");
    }

    /** /page/constitution?objectID=: one constitution check. */
    private String constitutionPage(Map<String, String> query) {
        JsonObject r = byId(array(measurements(), "constitution"), query.get("objectID"));
        if (r == null) {
            return html("体质检测报告", "<p>没有这份体质检测报告</p>");
        }
        String advice = text(r, "advice");
        return html("体质检测报告", "<p>" + esc(patientName(r)) + "</p>"
                + "<p>检测日期：" + esc(text(r, "askDate")) + "</p>"
                + "<p>体质：" + esc(text(r, "constitution")) + "</p>"
                + (advice.isEmpty() ? "" : "<p>调理建议：" + esc(advice) + "</p>"));
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject measurements() {
        JsonElement m = server.data.get("measurements");
        return m != null && m.isJsonObject() ? m.getAsJsonObject() : new JsonObject();
    }

    /** The objects of an array member of o (none when absent). */
    private static List<JsonObject> array(JsonObject o, String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = o.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsJsonObject());
            }
        }
        return out;
    }

    private static List<JsonObject> ofMember(List<JsonObject> records, String memberID) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records) {
            if (text(r, "memberID").equals(memberID)) {
                out.add(r);
            }
        }
        return out;
    }

    private static JsonObject byId(List<JsonObject> records, String objectID) {
        for (JsonObject r : records) {
            if (text(r, "objectID").equals(objectID)) {
                return r;
            }
        }
        return null;
    }

    /** The name of the patient a record belongs to, "" if the data has no such patient. */
    private String patientName(JsonObject record) {
        for (JsonObject p : array(server.data, "patients")) {
            if (text(p, "memberID").equals(text(record, "memberID"))) {
                return text(p, "realName");
            }
        }
        return "";
    }

    /** One page of rows as {count, data}; page counts from 1, rows absent: all. */
    private static StubServer.Reply page(List<JsonObject> rows, StubServer.Call c) {
        int page = number(c.param("page"), 1);
        int size = number(c.param("rows"), rows.size());
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < rows.size() && i < page * (long) size; i++) {
            data.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", rows.size());
        o.add("data", data);
        return StubServer.Reply.ok(o);
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A member of o as text, "" when absent or null. */
    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String duration(JsonObject r, String minutesField) {
        int minutes = r.has(minutesField) ? r.get(minutesField).getAsInt() : 0;
        return minutes / 60 + "小时" + minutes % 60 + "分";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
