/*
 * Stand-in for the service's server (which can't be had here): the keys of the patients' screens
 * (outpatient and consultation records, paying members, followers, a patient's page). They
 * only read what the patients' side creates, from the data file (patients, members, followers,
 * the orders as the home keys see them, reports); the records are shown to whichever doctor is logged in.
 */
package com.evralio.stubserver;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The patients' keys: 14, 28, 45, 46, 47, 62, 64. Nothing here changes the state. */
final class PatientHandlers {

    /** Order states of a booking still under way (key 62, type "4"). */
    private static final List<String> IN_PROGRESS = Arrays.asList("O", "W", "TO", "B", "P");
    /** Order states of a consultation that has ended (key 62, type "1"), expired ones included. */
    private static final List<String> ENDED = Arrays.asList("E", "PE", "T", "TB", "TP");
    /** Ended consultations whose plan was written (key 62, type "2"). */
    private static final List<String> WITH_PLAN = Arrays.asList("PE", "TP");
    /** Ended consultations that took place, so a plan can be written or read (key 47). */
    private static final List<String> CONSULTED = Arrays.asList("E", "PE", "TB", "TP");

    private final StubServer server;

    PatientHandlers(StubServer server) {
        this.server = server;
    }

    void register() {
        server.handle("QUERY_MY_VISIT_62", true, this::queryMyVisit);
        server.handle("GET_MY_PRIVATE_MEMBER_64", true, this::privateMembers);
        server.handle("GET_MEMBER_INFO_46", true, this::memberInfo);
        server.handle("GET_MEMBER_PRESCRI_47", true, this::memberPrescriptions);
        server.handle("FOUCS_DOCTOR_NEW_MEMBER_28", true, this::followers);
        server.handle("GET_ALREADY_SUBSCRIBE_MEMBERINFO_14", true, this::patientOfOrder);
        server.handle("GET_ORDER_VISTE_REPORTER_45", true, this::reportsOfOrder);
    }

    // ---------------------------------------------------------------- handlers

    /**
     * QUERY_MY_VISIT_62: type "4" bookings under way, "1" ended consultations, "2" those with a
     * plan; realName (UTF-8 bytes sent as Latin-1 text) filters by a part of the name; page, rows.
     * data = {count: all matching rows, data: one page of MyPatientModel}, newest day first.
     */
    private StubServer.Reply queryMyVisit(StubServer.Call c) throws ParseException {
        String type = c.param("type");
        List<String> states = "4".equals(type) ? IN_PROGRESS : "2".equals(type) ? WITH_PLAN : ENDED;
        String name = c.param("realName");
        if (name != null) {
            name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : server.orders()) {
            JsonObject patient = server.patient(num(order, "memberID"));
            if (patient == null || !states.contains(server.home.status(c.doctor, order))) {
                continue;
            }
            if (name != null && !name.isEmpty() && !str(patient, "realName").contains(name)) {
                continue;
            }
            rows.add(visitRow(order, patient, c.doctor));
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> -r.get("planDate").getAsLong())
                .thenComparing(r -> r.get("beginTime").getAsString()));
        JsonObject o = new JsonObject();
        o.addProperty("count", rows.size());
        o.add("data", page(rows, c));
        return StubServer.Reply.ok(o);
    }

    /** GET_MY_PRIVATE_MEMBER_64: page, rows; data = {count, data: [{userID, realName, endDate, costType W/M/Y, headIcon}]}. */
    private StubServer.Reply privateMembers(StubServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list("members")) {
            JsonObject member = e.getAsJsonObject();
            JsonObject patient = server.patient(num(member, "memberID"));
            if (patient == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("userID", str(patient, "userID"));
            row.addProperty("realName", str(patient, "realName"));
            row.addProperty("endDate", str(member, "endDate"));
            row.addProperty("costType", str(member, "period"));
            row.addProperty("headIcon", num(patient, "headIcon"));
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", rows.size());
        o.add("data", page(rows, c));
        return StubServer.Reply.ok(o);
    }

    /** GET_MEMBER_INFO_46: userID (the patient's IM id); data = [the patient as SinglePatientDoctorBean], or [] if none. */
    private StubServer.Reply memberInfo(StubServer.Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "userID").equals(c.param("userID"))) {
                JsonObject row = new JsonObject();
                row.addProperty("objectID", num(p, "memberID"));
                row.addProperty("realName", str(p, "realName"));
                row.addProperty("headIcon", num(p, "headIcon"));
                row.addProperty("birthday", str(p, "birthday"));
                row.addProperty("constitution", str(p, "constitution"));
                row.addProperty("sex", str(p, "sex"));
                row.addProperty("runsInFamilies", str(p, "runsInFamilies"));
                row.addProperty("operationHistory", str(p, "operationHistory"));
                row.addProperty("allergyHistory", str(p, "allergyHistory"));
                row.addProperty("tel", str(p, "tel"));
                row.addProperty("userID", str(p, "userID"));
                row.addProperty("costType", costType(num(p, "memberID")));
                out.add(row);
            }
        }
        return StubServer.Reply.ok(out);
    }

    /** GET_MEMBER_PRESCRI_47: memberID; data = [{orderID, planDate yyyy-MM-dd}] of the member's held consultations, newest first. */
    private StubServer.Reply memberPrescriptions(StubServer.Call c) throws ParseException {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : server.orders()) {
            if (String.valueOf(num(order, "memberID")).equals(c.param("memberID"))
                    && CONSULTED.contains(server.home.status(c.doctor, order))) {
                orders.add(order);
            }
        }
        orders.sort(Comparator.comparing((JsonObject o) -> str(o, "planDate")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject order : orders) {
            JsonObject row = new JsonObject();
            row.addProperty("orderID", num(order, "orderID"));
            row.addProperty("planDate", str(order, "planDate"));
            out.add(row);
        }
        return StubServer.Reply.ok(out);
    }

    /** FOUCS_DOCTOR_NEW_MEMBER_28: data = [{userID, realName, headIcon ("" for none)}] of the followers. */
    private StubServer.Reply followers(StubServer.Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("followers")) {
            JsonObject patient = server.patient(num(e.getAsJsonObject(), "memberID"));
            if (patient == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("userID", str(patient, "userID"));
            row.addProperty("realName", str(patient, "realName"));
            row.addProperty("headIcon", icon(patient));
            out.add(row);
        }
        return StubServer.Reply.ok(out);
    }

    /** GET_ALREADY_SUBSCRIBE_MEMBERINFO_14: orderID; data = the order's patient as MemberInfo; 99010 for an unknown order. */
    private StubServer.Reply patientOfOrder(StubServer.Call c) {
        JsonObject order = order(c.param("orderID"));
        JsonObject p = order == null ? null : server.patient(num(order, "memberID"));
        if (p == null) {
            return StubServer.Reply.of("99010", "订单不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("objectID", num(p, "memberID"));
        o.addProperty("realName", str(p, "realName"));
        o.addProperty("birthday", str(p, "birthday"));
        o.addProperty("sex", str(p, "sex"));
        o.addProperty("costType", costType(num(p, "memberID")));
        o.addProperty("headIcon", icon(p));
        o.addProperty("description", str(p, "description"));
        o.addProperty("allergyHistory", str(p, "allergyHistory"));
        o.addProperty("operationHistory", str(p, "operationHistory"));
        o.addProperty("runsInFamilies", str(p, "runsInFamilies"));
        o.addProperty("constitution", str(p, "constitution"));
        return StubServer.Reply.ok(o);
    }

    /** GET_ORDER_VISTE_REPORTER_45: orderID; data = [{NAME, objectID}] of the reports of the order's patient, newest first. */
    private StubServer.Reply reportsOfOrder(StubServer.Call c) {
        JsonObject order = order(c.param("orderID"));
        if (order == null) {
            return StubServer.Reply.of("99010", "订单不存在");
        }
        List<JsonObject> reports = new ArrayList<>();
        for (JsonElement e : list("reports")) {
            JsonObject r = e.getAsJsonObject();
            if (num(r, "memberID") == num(order, "memberID")) {
                reports.add(r);
            }
        }
        reports.sort(Comparator.comparing((JsonObject r) -> str(r, "reportDate")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject r : reports) {
            JsonObject row = new JsonObject();
            row.addProperty("NAME", str(r, "name"));
            row.addProperty("objectID", num(r, "objectID"));
            out.add(row);
        }
        return StubServer.Reply.ok(out);
    }

    // ---------------------------------------------------------------- data

    /** A row of key 62: the order with its patient's name, ids and phone; objectID is the patient's memberID. */
    private JsonObject visitRow(JsonObject order, JsonObject patient, State.Doctor doctor) throws ParseException {
        JsonObject row = new JsonObject();
        long memberID = num(patient, "memberID");
        row.addProperty("objectID", memberID);
        row.addProperty("realName", str(patient, "realName"));
        row.addProperty("headIcon", num(patient, "headIcon"));
        row.addProperty("orderID", num(order, "orderID"));
        row.addProperty("planDate", new SimpleDateFormat("yyyy-MM-dd").parse(str(order, "planDate")).getTime());
        row.addProperty("beginTime", str(order, "beginTime"));
        row.addProperty("endTime", str(order, "endTime"));
        row.addProperty("visitDay", str(order, "planDate"));
        row.addProperty("userID", str(patient, "userID"));
        row.addProperty("costType", costType(memberID));
        row.addProperty("memberID", String.valueOf(memberID));
        row.addProperty("tel", str(patient, "tel"));
        row.addProperty("status", server.home.status(doctor, order));
        row.addProperty("doctorID", Long.parseLong(doctor.objectID));
        return row;
    }

    /** The rows of the requested page (page from 1, rows per page; no rows: all). */
    private static JsonArray page(List<JsonObject> rows, StubServer.Call c) {
        int page = c.param("page") == null ? 1 : Math.max(1, Integer.parseInt(c.param("page")));
        int size = c.param("rows") == null ? rows.size() : Integer.parseInt(c.param("rows"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** A paying member's period (W/M/Y), else "O" (a single visit). */
    private String costType(long memberID) {
        for (JsonElement e : list("members")) {
            if (num(e.getAsJsonObject(), "memberID") == memberID) {
                return str(e.getAsJsonObject(), "period");
            }
        }
        return "O";
    }

    private JsonObject order(String orderID) {
        return server.order(orderID);
    }

    private JsonArray list(String name) {
        JsonElement e = server.data.get(name);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    /** The patient's picture id as text, "" when none (0). */
    private static String icon(JsonObject patient) {
        long id = num(patient, "headIcon");
        return id == 0 ? "" : String.valueOf(id);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
