/*
 * Stand-in for the service's server (which can't be had here): the clinic keys of the doctor app
 * (calendar, a day's sessions and slots, default visit settings, private-doctor service and prices,
 * offline clinic notice). Kept per doctor in state.store("clinic"); bookings come from the orders of
 * the data file.
 */
package com.evralio.stubserver;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The clinic keys. Per doctor (by objectID) the store holds {@code settings} (visitTime, surgery,
 * spacing in minutes; single, week, month prices; memberNum), {@code privateDoctor}, {@code slots}
 * ({objectID, day "yyyy-MM-dd", beginTime, endTime, status E open / D stopped}) and {@code notices}
 * (offline clinic notices, newest last).
 */
final class ClinicHandlers {

    private final StubServer server;

    ClinicHandlers(StubServer server) {
        this.server = server;
    }

    void register() {
        server.handle("MY_IS_PRIVATE_DOCTOR_21", true, this::isPrivateDoctor);
        server.handle("GET_MY_VISIT_PLANDATE_66", true, this::planDays);
        server.handle("GET_DOCTOR_SETTING_DATE_9", true, this::daySlots);
        server.handle("ADD_SEE_PATIENT_PLAN_8", true, this::addPlan);
        server.handle("DOCTOR_STOP_SEE_PATIENT_10", true, c -> setSlotStatus(c, "E", "D"));
        server.handle("DOCTOR_START_SEE_PATIENT_11", true, c -> setSlotStatus(c, "D", "E"));
        server.handle("GET_OUTDOORS_TIME_32", true, this::outdoorsTime);
        server.handle("MODIFY_SETTING_PRICE_30", true, this::modifySetting);
        server.handle("SET_PRIVATE_DOCOTOR_51", true, this::openPrivateDoctor);
        server.handle("COLSE_PARIVATE_DOCTOR_67", true, this::closePrivateDoctor);
        server.handle("GET_OFFLINE_CLINICK_56", true, this::offlineNotices);
        server.handle("SET_OFFLINE_OUTPATIENT_54", true, this::setOfflineNotice);
    }

    // ---------------------------------------------------------------- calendar and slots

    /** MY_IS_PRIVATE_DOCTOR_21: data = true / false. */
    private StubServer.Reply isPrivateDoctor(StubServer.Call c) {
        return StubServer.Reply.ok(new JsonPrimitive(clinic(c).get("privateDoctor").getAsBoolean()));
    }

    /**
     * GET_MY_VISIT_PLANDATE_66: date? (ms of a day of the month shown; none: this month); the days of
     * that month with slots, [{planDate: ms of the day's 00:00, isFull: Y when no slot is left open}].
     */
    private StubServer.Reply planDays(StubServer.Call c) {
        String date = c.param("date");
        LocalDate month = date == null || date.isEmpty() ? LocalDate.now() : day(Long.parseLong(date));
        TreeMap<LocalDate, Boolean> full = new TreeMap<>();
        for (JsonElement e : clinic(c).getAsJsonArray("slots")) {
            JsonObject slot = e.getAsJsonObject();
            LocalDate d = LocalDate.parse(slot.get("day").getAsString());
            if (d.getYear() == month.getYear() && d.getMonth() == month.getMonth()) {
                boolean open = "E".equals(slot.get("status").getAsString()) && order(d, slot) == null;
                full.merge(d, !open, Boolean::logicalAnd);
            }
        }
        JsonArray out = new JsonArray();
        full.forEach((d, isFull) -> {
            JsonObject o = new JsonObject();
            o.addProperty("planDate", millis(d));
            o.addProperty("isFull", isFull ? "Y" : "N");
            out.add(o);
        });
        return StubServer.Reply.ok(out);
    }

    /**
     * GET_DOCTOR_SETTING_DATE_9: date (ms); the day's slots by begin time. A slot that an order of the
     * data file books (same day and begin time) has status O, the order's patient and, as payStatus,
     * the booking's state.
     */
    private StubServer.Reply daySlots(StubServer.Call c) {
        LocalDate d = day(Long.parseLong(c.param("date")));
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement e : clinic(c).getAsJsonArray("slots")) {
            if (d.toString().equals(e.getAsJsonObject().get("day").getAsString())) {
                slots.add(e.getAsJsonObject());
            }
        }
        slots.sort(Comparator.comparing(s -> s.get("beginTime").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject slot : slots) {
            JsonObject o = new JsonObject();
            o.add("objectID", slot.get("objectID"));
            o.add("beginTime", slot.get("beginTime"));
            o.add("endTime", slot.get("endTime"));
            o.addProperty("planDate", millis(d));
            o.add("status", slot.get("status"));
            JsonObject order = order(d, slot);
            if (order != null) {
                JsonObject patient = server.patient(order.get("memberID").getAsLong());
                o.addProperty("status", "O");
                o.add("orderID", order.get("orderID"));
                o.add("memberID", order.get("memberID"));
                o.addProperty("payStatus", server.home.status(c.doctor, order));
                o.add("costType", order.get("costType"));
                if (patient != null) {
                    o.add("realName", patient.get("realName"));
                    o.add("tel", patient.get("tel"));
                    o.add("userID", patient.get("userID"));
                    o.add("headIcon", patient.get("headIcon"));
                }
            }
            out.add(o);
        }
        return StubServer.Reply.ok(out);
    }

    /** ADD_SEE_PATIENT_PLAN_8: plan = [{beginTime "HH:mm", endTime, planDate ms}]; each becomes an open slot. */
    private StubServer.Reply addPlan(StubServer.Call c) {
        JsonArray plan;
        try {
            plan = JsonParser.parseString(c.param("plan")).getAsJsonArray();
        } catch (RuntimeException e) {
            return StubServer.Reply.of("99010", "接收数据出错");
        }
        JsonArray slots = clinic(c).getAsJsonArray("slots");
        for (JsonElement e : plan) {
            JsonObject p = e.getAsJsonObject();
            JsonObject slot = new JsonObject();
            slot.addProperty("objectID", nextID());
            slot.addProperty("day", day(p.get("planDate").getAsLong()).toString());
            slot.add("beginTime", p.get("beginTime"));
            slot.add("endTime", p.get("endTime"));
            slot.addProperty("status", "E");
            slots.add(slot);
        }
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(""));
    }

    /** DOCTOR_STOP_SEE_PATIENT_10 (E to D) / DOCTOR_START_SEE_PATIENT_11 (D to E): objectID of the doctor's slot. */
    private StubServer.Reply setSlotStatus(StubServer.Call c, String from, String to) {
        for (JsonElement e : clinic(c).getAsJsonArray("slots")) {
            JsonObject slot = e.getAsJsonObject();
            if (slot.get("objectID").getAsString().equals(c.param("objectID"))) {
                if (!from.equals(slot.get("status").getAsString())
                        || order(LocalDate.parse(slot.get("day").getAsString()), slot) != null) {
                    return StubServer.Reply.of("99010", "该时段不能修改");
                }
                slot.addProperty("status", to);
                server.state.save();
                return StubServer.Reply.ok(new JsonPrimitive(""));
            }
        }
        return StubServer.Reply.of("99010", "时段不存在");
    }

    // ---------------------------------------------------------------- settings and private doctor

    /** GET_OUTDOORS_TIME_32: {visitTime, spacing, surgery, single, memberNum}. */
    private StubServer.Reply outdoorsTime(StubServer.Call c) {
        JsonObject s = clinic(c).getAsJsonObject("settings");
        JsonObject o = new JsonObject();
        for (String name : new String[] {"visitTime", "spacing", "surgery", "single", "memberNum"}) {
            o.add(name, s.has(name) ? s.get(name) : new JsonPrimitive(""));
        }
        return StubServer.Reply.ok(o);
    }

    /**
     * MODIFY_SETTING_PRICE_30: setting = {visitTime, surgery, spacing, single} or {memberNum, week,
     * month}; the values given (not blank) replace the doctor's. Minutes and memberNum are whole
     * numbers.
     */
    private StubServer.Reply modifySetting(StubServer.Call c) {
        JsonObject in;
        try {
            in = JsonParser.parseString(c.param("setting")).getAsJsonObject();
        } catch (RuntimeException e) {
            return StubServer.Reply.of("99010", "接收数据出错");
        }
        JsonObject s = clinic(c).getAsJsonObject("settings");
        JsonObject changed = new JsonObject();
        for (String name : in.keySet()) {
            String value = in.get(name).isJsonPrimitive() ? in.get(name).getAsString().trim() : "";
            if (value.isEmpty()) {
                continue;
            }
            switch (name) {
                case "visitTime":
                case "surgery":
                case "spacing":
                case "memberNum":
                    if (!value.matches("\\d+")) {
                        return StubServer.Reply.of("99010", "接收数据出错");
                    }
                    changed.addProperty(name, Integer.parseInt(value));
                    break;
                case "single":
                case "week":
                case "month":
                    changed.addProperty(name, value);
                    break;
                default:
                    break;
            }
        }
        for (String name : changed.keySet()) {
            s.add(name, changed.get(name));
        }
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(""));
    }

    /** SET_PRIVATE_DOCOTOR_51: the doctor offers the private-doctor service. */
    private StubServer.Reply openPrivateDoctor(StubServer.Call c) {
        clinic(c).addProperty("privateDoctor", true);
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(""));
    }

    /** COLSE_PARIVATE_DOCTOR_67: ends the service; 78003 while members (data file) are bound to the doctor. */
    private StubServer.Reply closePrivateDoctor(StubServer.Call c) {
        JsonArray members = server.data.getAsJsonArray("members");
        if (members != null && members.size() > 0) {
            return StubServer.Reply.of("78003", "有会员绑定，不能关闭私人医生服务");
        }
        clinic(c).addProperty("privateDoctor", false);
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(""));
    }

    // ---------------------------------------------------------------- offline clinic

    /** GET_OFFLINE_CLINICK_56: rows; the newest notices first, [{offLienOutpatientID, description}]. */
    private StubServer.Reply offlineNotices(StubServer.Call c) {
        JsonArray notices = clinic(c).getAsJsonArray("notices");
        int rows = c.param("rows") == null ? notices.size() : Integer.parseInt(c.param("rows"));
        JsonArray out = new JsonArray();
        for (int i = notices.size() - 1; i >= 0 && out.size() < rows; i--) {
            out.add(notices.get(i));
        }
        return StubServer.Reply.ok(out);
    }

    /**
     * SET_OFFLINE_OUTPATIENT_54: offLienOutpatientID? (the notice to change; none: a new one),
     * offLineOutpatient (UTF-8 bytes sent as Latin-1 characters: turned back here).
     */
    private StubServer.Reply setOfflineNotice(StubServer.Call c) {
        String text = c.param("offLineOutpatient");
        if (text == null || text.isEmpty()) {
            return StubServer.Reply.of("99010", "接收数据出错");
        }
        text = new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        JsonArray notices = clinic(c).getAsJsonArray("notices");
        String id = c.param("offLienOutpatientID");
        JsonObject notice = null;
        if (id != null && !id.isEmpty()) {
            for (JsonElement e : notices) {
                if (e.getAsJsonObject().get("offLienOutpatientID").getAsString().equals(id)) {
                    notice = e.getAsJsonObject();
                }
            }
            if (notice == null) {
                return StubServer.Reply.of("99010", "公告不存在");
            }
        } else {
            notice = new JsonObject();
            notice.addProperty("offLienOutpatientID", nextID());
            notices.add(notice);
        }
        notice.addProperty("description", text);
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(""));
    }

    // ---------------------------------------------------------------- helpers

    /** The caller's clinic record, made with the default settings on first use. */
    private JsonObject clinic(StubServer.Call c) {
        JsonObject store = server.state.store("clinic");
        JsonObject doctor = store.getAsJsonObject(c.doctor.objectID);
        if (doctor == null) {
            doctor = new JsonObject();
            JsonObject settings = new JsonObject();
            settings.addProperty("visitTime", 10);
            settings.addProperty("surgery", 5);
            settings.addProperty("spacing", 5);
            settings.addProperty("single", "");
            settings.addProperty("memberNum", 0);
            doctor.add("settings", settings);
            doctor.addProperty("privateDoctor", false);
            doctor.add("slots", new JsonArray());
            doctor.add("notices", new JsonArray());
            store.add(c.doctor.objectID, doctor);
        }
        return doctor;
    }

    /** A new id for a slot or notice, unique in the clinic store. */
    private long nextID() {
        JsonObject store = server.state.store("clinic");
        long id = store.has("nextID") ? store.get("nextID").getAsLong() : 70001;
        store.addProperty("nextID", id + 1);
        return id;
    }

    /** The order of the data file that books the slot (same day and begin time), or null. */
    private JsonObject order(LocalDate d, JsonObject slot) {
        for (JsonObject o : server.home.allOrders()) {
            if (d.toString().equals(o.get("planDate").getAsString())
                    && slot.get("beginTime").getAsString().equals(o.get("beginTime").getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** The day (server's zone, the app's too) of a time in ms. */
    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** 00:00 of the day in ms. */
    private static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
