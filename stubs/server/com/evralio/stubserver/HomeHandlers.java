/*
 * Stand-in for the service's server (which can't be had here): the keys of the main screen's home
 * tab (today's bookings, ending a consultation, the invitation QR code, the face-to-face code).
 */
package com.evralio.stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Home keys. Bookings are the orders of the data file ("orders" with a planDate, and "upcomingOrders"
 * with a dayOffset from today and either fixed times or startsInMinutes/minutes counted from the
 * server's start) joined with their patients. What the doctor changes is kept per doctor (by
 * objectID) in the store "home": {"orderStatus": {orderID: status}, "faceCode": {code, expires}}.
 */
final class HomeHandlers {

    /** How long a face-to-face code stays valid. */
    private static final long FACE_CODE_LIFETIME_MS = 10 * 60 * 1000L;
    /** Order states a consultation can be ended from: waiting, in video, overtime. */
    private static final List<String> ENDABLE = List.of("W", "B", "P");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer server;
    /** Minute of the day the server started at; startsInMinutes counts from it. */
    private final int startMinute = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();

    HomeHandlers(StubServer server) {
        this.server = server;
    }

    void register() {
        server.handle("GET_NEW_ALREADY_SUBSCRIBE_MEMBER_13", true, this::bookings);
        server.handle("END_VDIO_53", true, this::endConsultation);
        server.handle("GET_RECOMMENDCODE_68", true, this::recommendCode);
        server.handle("GET_FACE_TO_FACE_DIAGNOSE_25", true, this::faceToFaceCode);
    }

    /** The doctor's part of the store "home", made on first use. */
    private JsonObject mine(State.Doctor d) {
        JsonObject home = server.state.store("home");
        if (!home.has(d.objectID)) {
            home.add(d.objectID, new JsonObject());
        }
        return home.getAsJsonObject(d.objectID);
    }

    private static JsonObject child(JsonObject o, String name) {
        if (!o.has(name)) {
            o.add(name, new JsonObject());
        }
        return o.getAsJsonObject(name);
    }

    /**
     * GET_NEW_ALREADY_SUBSCRIBE_MEMBER_13: rows, day; the bookings from today to today+day, by day
     * and start time, at most rows of them, as MyPatientModel.
     */
    private StubServer.Reply bookings(StubServer.Call c) {
        int days = Integer.parseInt(c.param("day"));
        int rows = Integer.parseInt(c.param("rows"));
        LocalDate today = LocalDate.now();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : allOrders()) {
            LocalDate day = LocalDate.parse(order.get("planDate").getAsString());
            if (day.isBefore(today) || day.isAfter(today.plusDays(days))) {
                continue;
            }
            JsonObject patient = patient(order.get("memberID").getAsLong());
            JsonObject m = new JsonObject();
            m.addProperty("objectID", order.get("orderID").getAsLong());
            m.addProperty("orderID", order.get("orderID").getAsLong());
            m.addProperty("planDate", day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            m.addProperty("beginTime", order.get("beginTime").getAsString());
            m.addProperty("endTime", order.get("endTime").getAsString());
            m.addProperty("costType", order.get("costType").getAsString());
            m.addProperty("status", status(c.doctor, order));
            m.addProperty("memberID", patient.get("memberID").getAsString());
            m.addProperty("userID", patient.get("userID").getAsString());
            m.addProperty("realName", patient.get("realName").getAsString());
            m.addProperty("tel", patient.get("tel").getAsString());
            m.addProperty("headIcon", patient.get("headIcon").getAsLong());
            m.addProperty("doctorID", Long.parseLong(c.doctor.objectID));
            list.add(m);
        }
        list.sort(Comparator.comparingLong((JsonObject m) -> m.get("planDate").getAsLong())
                .thenComparing(m -> m.get("beginTime").getAsString()));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < rows; i++) {
            out.add(list.get(i));
        }
        return StubServer.Reply.ok(out);
    }

    /** END_VDIO_53: orderID; ends a waiting, running or overtime consultation (overtime ends as PE). */
    private StubServer.Reply endConsultation(StubServer.Call c) {
        String orderID = c.param("orderID");
        JsonObject order = null;
        for (JsonObject o : allOrders()) {
            if (o.get("orderID").getAsString().equals(orderID)) {
                order = o;
            }
        }
        if (order == null) {
            return StubServer.Reply.of("99017", "预约不存在");
        }
        String status = status(c.doctor, order);
        if (!ENDABLE.contains(status)) {
            return StubServer.Reply.of("99018", "该预约不在会诊中");
        }
        child(mine(c.doctor), "orderStatus").addProperty(orderID, "P".equals(status) ? "PE" : "E");
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(""));
    }

    /** GET_RECOMMENDCODE_68: {url, userID}; url is the patients' follow page with the doctor's code. */
    private StubServer.Reply recommendCode(StubServer.Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("url", server.data.get("patientFollowUrl").getAsString()
                + URLEncoder.encode(c.doctor.userID, StandardCharsets.UTF_8));
        o.addProperty("userID", c.doctor.userID);
        return StubServer.Reply.ok(o);
    }

    /**
     * GET_FACE_TO_FACE_DIAGNOSE_25: a new 4-digit code, valid 10 minutes, other than the doctor's
     * last one and than any other doctor's live code (a patient types it to reach this doctor).
     */
    private StubServer.Reply faceToFaceCode(StubServer.Call c) {
        JsonObject mine = mine(c.doctor);
        String last = mine.has("faceCode") ? mine.getAsJsonObject("faceCode").get("code").getAsString() : null;
        String code;
        do {
            code = String.format("%04d", RANDOM.nextInt(10000));
        } while (code.equals(last) || liveElsewhere(code, c.doctor.objectID));
        JsonObject face = new JsonObject();
        face.addProperty("code", code);
        face.addProperty("expires", System.currentTimeMillis() + FACE_CODE_LIFETIME_MS);
        mine.add("faceCode", face);
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(code));
    }

    /** Whether another doctor holds the code and it hasn't expired. */
    private boolean liveElsewhere(String code, String objectID) {
        for (Map.Entry<String, JsonElement> e : server.state.store("home").entrySet()) {
            JsonObject face = e.getValue().getAsJsonObject().getAsJsonObject("faceCode");
            if (!e.getKey().equals(objectID) && face != null && face.get("code").getAsString().equals(code)
                    && face.get("expires").getAsLong() > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /** The order's state as this doctor's actions left it, else as the data file gives it. */
    String status(State.Doctor d, JsonObject order) {
        JsonObject statuses = child(mine(d), "orderStatus");
        String orderID = order.get("orderID").getAsString();
        return statuses.has(orderID) ? statuses.get(orderID).getAsString() : order.get("status").getAsString();
    }

    /** The bookings of the data file ("orders" and "upcomingOrders"), each with planDate, beginTime and endTime as text. */
    List<JsonObject> allOrders() {
        List<JsonObject> out = new ArrayList<>();
        if (server.data.has("orders")) {
            for (JsonElement e : server.data.getAsJsonArray("orders")) {
                out.add(e.getAsJsonObject());
            }
        }
        if (server.data.has("upcomingOrders")) {
            for (JsonElement e : server.data.getAsJsonArray("upcomingOrders")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("planDate", LocalDate.now().plusDays(o.get("dayOffset").getAsLong()).toString());
                if (o.has("startsInMinutes")) {
                    // kept within its day: a start past midnight stays at the day's last minutes
                    int begin = Math.max(0, Math.min(1438, startMinute + o.get("startsInMinutes").getAsInt()));
                    int end = Math.min(1439, begin + o.get("minutes").getAsInt());
                    o.addProperty("beginTime", String.format("%02d:%02d", begin / 60, begin % 60));
                    o.addProperty("endTime", String.format("%02d:%02d", end / 60, end % 60));
                }
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject patient(long memberID) {
        JsonObject patient = server.patient(memberID);
        if (patient == null) {
            throw new IllegalStateException("data.json: no patient " + memberID);
        }
        return patient;
    }
}
