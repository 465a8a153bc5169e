/*
 * Stand-in for the service's server (which can't be had here): the keys of plans and messages
 * (treatment plans on orders, group messages to followers, chat members' names, the call
 * log). What the doctors write is kept in state.store("plans"), keyed by the doctor's objectID;
 * patients, followers, orders and other doctors' plans come from the data file.
 */
package com.evralio.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Plans (keys 12, 15, 52, 60, 61), group messages (29, 63), chat members (55) and the call log (72).
 * <p>
 * The store "plans": {"nextPlanID": n, "<doctor objectID>": {"plans": [...], "messages": [...],
 * "logs": [...]}}. A plan: {objectID, orderID, memberID, planDate (ms),
 * detail, diagnosis, dietary, sports, note}.
 */
final class PlanHandlers {

    /** The five texts of a plan, as the app sends and reads them. */
    private static final String[] PLAN_FIELDS = {"detail", "diagnosis", "dietary", "sports", "note"};

    private final StubServer server;

    PlanHandlers(StubServer server) {
        this.server = server;
    }

    void register() {
        server.handle("GET_PATIENT_PRESCRIPTION_15", true, this::orderPlan);
        server.handle("UPLOADING_DIAGNOSE_PLAN_12", true, this::savePlan);
        server.handle("GET_MY_PRESCRIPTION_52", true, c -> plansOfMember(c, true));
        server.handle("GET_OTHERS_PRESCRIPTIONS_60", true, c -> plansOfMember(c, false));
        server.handle("GET_NEW_PRESCRIPTION_61", true, this::latestPlan);
        server.handle("SEND_FOUCS_NEW_MBMER_29", true, this::sendGroupMessage);
        server.handle("GET_MY_SENDGROUPMSG_63", true, this::sentGroupMessages);
        server.handle("GET_MEMBER_INFOS_55", true, this::memberInfos);
        server.handle("LOG_URL_72", true, this::commitLog);
        // The home and patient keys that plans also pass through are registered by HomeHandlers and PatientHandlers.
    }

    // ---------------------------------------------------------------- plans

    /**
     * GET_PATIENT_PRESCRIPTION_15: orderID; the doctor's own plan on the order, else on a booking of
     * the data file its empty plan (each doctor writes their own), else another doctor's plan on it.
     */
    private StubServer.Reply orderPlan(StubServer.Call c) {
        String orderID = c.param("orderID");
        JsonObject plan = ownPlanOnOrder(c.doctor, orderID);
        if (plan == null && server.order(orderID) == null) {
            plan = othersPlanOnOrder(c.doctor, orderID);
        }
        String memberID = plan != null ? str(plan, "memberID") : memberOfOrder(orderID);
        if (memberID == null) {
            return StubServer.Reply.of("99010", "没有这个预约");
        }
        JsonObject out = new JsonObject();
        if (plan != null) {
            out.addProperty("objectID", str(plan, "objectID"));
            for (String f : PLAN_FIELDS) {
                out.addProperty(f, str(plan, f));
            }
        }
        JsonObject patient = patient(memberID);
        out.addProperty("description", patient == null ? null : str(patient, "description"));
        return StubServer.Reply.ok(out);
    }

    /**
     * UPLOADING_DIAGNOSE_PLAN_12: prescription = {orderID, objectID?, detail, diagnosis, dietary,
     * sports, note}; stores the doctor's plan on the order (a new one, or the one of objectID).
     */
    private StubServer.Reply savePlan(StubServer.Call c) {
        JsonObject in;
        try {
            in = JsonParser.parseString(c.param("prescription")).getAsJsonObject();
        } catch (RuntimeException e) {
            return StubServer.Reply.of("99010", "接收数据出错");
        }
        String orderID = str(in, "orderID");
        String memberID = memberOfOrder(orderID);
        if (memberID == null) {
            return StubServer.Reply.of("99009", "保存处方单失败：没有这个预约");
        }
        String objectID = str(in, "objectID");
        JsonObject plan;
        if (objectID != null && !objectID.isEmpty()) {
            plan = ownPlan(c.doctor, objectID);
            if (plan == null || !orderID.equals(str(plan, "orderID"))) {
                return StubServer.Reply.of("99009", "保存处方单失败：没有这个方案");
            }
        } else {
            plan = ownPlanOnOrder(c.doctor, orderID);
            if (plan == null) {
                plan = new JsonObject();
                plan.addProperty("objectID", String.valueOf(nextPlanID()));
                plan.addProperty("orderID", orderID);
                plan.addProperty("memberID", memberID);
                doctorStore(c.doctor, "plans").add(plan);
            }
        }
        plan.addProperty("planDate", System.currentTimeMillis());
        for (String f : PLAN_FIELDS) {
            plan.addProperty(f, str(in, f) == null ? "" : str(in, f));
        }
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(str(plan, "objectID")));
    }

    /**
     * GET_MY_PRESCRIPTION_52 (mine) and GET_OTHERS_PRESCRIPTIONS_60 (other doctors'): memberID,
     * page, rows; {count, data: [{prescriptionID, memberID, planDate, detail, orderID}]}, newest first.
     */
    private StubServer.Reply plansOfMember(StubServer.Call c, boolean mine) {
        String memberID = c.param("memberID");
        List<JsonObject> plans = new ArrayList<>();
        for (JsonObject p : mine ? ownPlans(c.doctor) : othersPlans(c.doctor)) {
            if (memberID != null && memberID.equals(str(p, "memberID"))) {
                plans.add(p);
            }
        }
        plans.sort(Comparator.comparingLong((JsonObject p) -> p.get("planDate").getAsLong()).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject p : page(plans, c)) {
            JsonObject o = new JsonObject();
            o.addProperty("prescriptionID", Long.parseLong(str(p, "objectID")));
            o.addProperty("memberID", str(p, "memberID"));
            o.addProperty("planDate", p.get("planDate").getAsLong());
            o.addProperty("detail", str(p, "detail"));
            o.addProperty("orderID", Long.parseLong(str(p, "orderID")));
            page.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", plans.size());
        out.add("data", page);
        return StubServer.Reply.ok(out);
    }

    /** GET_NEW_PRESCRIPTION_61: memberID; the member's latest plan of any doctor, or null data when none. */
    private StubServer.Reply latestPlan(StubServer.Call c) {
        String memberID = c.param("memberID");
        JsonObject latest = null;
        List<JsonObject> all = ownPlans(c.doctor);
        all.addAll(othersPlans(c.doctor));
        for (JsonObject p : all) {
            if (memberID != null && memberID.equals(str(p, "memberID"))
                    && (latest == null || p.get("planDate").getAsLong() > latest.get("planDate").getAsLong())) {
                latest = p;
            }
        }
        if (latest == null) {
            return StubServer.Reply.ok(JsonNull.INSTANCE);
        }
        JsonObject out = new JsonObject();
        for (String f : PLAN_FIELDS) {
            out.addProperty(f, str(latest, f));
        }
        return StubServer.Reply.ok(out);
    }

    // ---------------------------------------------------------------- group messages

    /**
     * SEND_FOUCS_NEW_MBMER_29: message = {msgContent, receiver "id1,id2", sender}; every receiver
     * must be a follower. Stores the message and hands it to each receiver through the IM relay.
     */
    private StubServer.Reply sendGroupMessage(StubServer.Call c) {
        JsonObject in;
        try {
            in = JsonParser.parseString(c.param("message")).getAsJsonObject();
        } catch (RuntimeException e) {
            return StubServer.Reply.of("99010", "接收数据出错");
        }
        String content = str(in, "msgContent");
        String receiver = str(in, "receiver");
        if (content == null || content.trim().isEmpty() || receiver == null || receiver.isEmpty()) {
            return StubServer.Reply.of("99010", "接收数据出错");
        }
        JsonArray receivers = new JsonArray();
        for (String userID : receiver.split(",")) {
            JsonObject patient = follower(userID.trim());
            if (patient == null) {
                return StubServer.Reply.of("99010", "收件人不是您的关注患者：" + userID);
            }
            JsonObject r = new JsonObject();
            r.addProperty("userID", str(patient, "userID"));
            r.addProperty("realName", str(patient, "realName"));
            receivers.add(r);
        }
        JsonObject m = new JsonObject();
        m.addProperty("msgContent", content);
        m.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis()));
        m.addProperty("time", System.currentTimeMillis());
        m.add("receiver", receivers);
        doctorStore(c.doctor, "messages").add(m);
        for (JsonElement r : receivers) {
            server.state.addMessage(c.doctor.userID, str(r.getAsJsonObject(), "userID"), content);
        }
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(""));
    }

    /** GET_MY_SENDGROUPMSG_63: page, rows; {count, data: [{msgContent, createTime, receiver}]}, newest first. */
    private StubServer.Reply sentGroupMessages(StubServer.Call c) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement e : doctorStore(c.doctor, "messages")) {
            messages.add(0, e.getAsJsonObject());
        }
        JsonArray page = new JsonArray();
        for (JsonObject m : page(messages, c)) {
            JsonObject o = new JsonObject();
            o.addProperty("msgContent", str(m, "msgContent"));
            o.addProperty("createTime", str(m, "createTime"));
            o.add("receiver", m.get("receiver"));
            page.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", messages.size());
        out.add("data", page);
        return StubServer.Reply.ok(out);
    }

    // ---------------------------------------------------------------- chat and log

    /** GET_MEMBER_INFOS_55: members = IM ids, comma-separated; [{headIcon, realName}] of the known ones. */
    private StubServer.Reply memberInfos(StubServer.Call c) {
        JsonArray out = new JsonArray();
        String members = c.param("members");
        for (String id : members == null ? new String[0] : members.split(",")) {
            for (JsonElement e : array("patients")) {
                JsonObject p = e.getAsJsonObject();
                if (id.trim().equals(str(p, "userID"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("headIcon", str(p, "headIcon"));
                    o.addProperty("realName", str(p, "realName"));
                    out.add(o);
                }
            }
        }
        return StubServer.Reply.ok(out);
    }

    /**
     * LOG_URL_72 (signed in the URL): appName, appVersion, brand, deviceMode, os, osVersion,
     * networkType, description, userID; stores the entry with its time.
     */
    private StubServer.Reply commitLog(StubServer.Call c) {
        JsonObject entry = new JsonObject();
        entry.addProperty("time", System.currentTimeMillis());
        for (String name : new String[]{"appName", "appVersion", "brand", "deviceMode", "os", "osVersion",
                "networkType", "description", "userID"}) {
            entry.addProperty(name, c.param(name));
        }
        doctorStore(c.doctor, "logs").add(entry);
        server.state.save();
        return StubServer.Reply.ok(new JsonPrimitive(""));
    }

    // ---------------------------------------------------------------- lookups

    /** The array of that name in the doctor's part of the store, made on first use. */
    private JsonArray doctorStore(State.Doctor d, String name) {
        JsonObject store = server.state.store("plans");
        if (!store.has(d.objectID)) {
            store.add(d.objectID, new JsonObject());
        }
        JsonObject mine = store.getAsJsonObject(d.objectID);
        if (!mine.has(name)) {
            mine.add(name, new JsonArray());
        }
        return mine.getAsJsonArray(name);
    }

    private long nextPlanID() {
        JsonObject store = server.state.store("plans");
        long next = store.has("nextPlanID") ? store.get("nextPlanID").getAsLong() : 71001;
        for (JsonElement e : array("prescriptions")) {
            next = Math.max(next, e.getAsJsonObject().get("objectID").getAsLong() + 1);
        }
        store.addProperty("nextPlanID", next + 1);
        return next;
    }

    private List<JsonObject> ownPlans(State.Doctor d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : doctorStore(d, "plans")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Plans of other doctors: those in the store, and those of the data file (planDate yyyy-MM-dd). */
    private List<JsonObject> othersPlans(State.Doctor d) {
        List<JsonObject> out = new ArrayList<>();
        for (State.Doctor other : server.state.doctors.values()) {
            if (!other.objectID.equals(d.objectID)) {
                out.addAll(ownPlans(other));
            }
        }
        for (JsonElement e : array("prescriptions")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            try {
                p.addProperty("planDate", new SimpleDateFormat("yyyy-MM-dd").parse(str(p, "planDate")).getTime());
            } catch (ParseException ex) {
                throw new IllegalStateException("data.json prescriptions: bad planDate " + p, ex);
            }
            out.add(p);
        }
        return out;
    }

    private JsonObject ownPlan(State.Doctor d, String objectID) {
        for (JsonObject p : ownPlans(d)) {
            if (objectID.equals(str(p, "objectID"))) {
                return p;
            }
        }
        return null;
    }

    private JsonObject ownPlanOnOrder(State.Doctor d, String orderID) {
        for (JsonObject p : ownPlans(d)) {
            if (str(p, "orderID").equals(orderID)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject othersPlanOnOrder(State.Doctor d, String orderID) {
        for (JsonObject p : othersPlans(d)) {
            if (str(p, "orderID").equals(orderID)) {
                return p;
            }
        }
        return null;
    }

    /** The memberID of an order of the data file, or null. */
    private String memberOfOrder(String orderID) {
        JsonObject o = server.order(orderID);
        return o == null ? null : str(o, "memberID");
    }

    private JsonObject patient(String memberID) {
        return server.patient(Long.parseLong(memberID));
    }

    /** The patient with that IM id if the patient follows the doctor, else null. */
    private JsonObject follower(String userID) {
        for (JsonElement e : array("followers")) {
            JsonObject patient = patient(str(e.getAsJsonObject(), "memberID"));
            if (patient != null && userID.equals(str(patient, "userID"))) {
                return patient;
            }
        }
        return null;
    }

    private JsonArray array(String name) {
        return server.data.has(name) ? server.data.getAsJsonArray(name) : new JsonArray();
    }

    /** The page of list that the call's page (1-based) and rows ask for. */
    private static List<JsonObject> page(List<JsonObject> list, StubServer.Call c) {
        int page = Math.max(1, Integer.parseInt(c.param("page")));
        int rows = Integer.parseInt(c.param("rows"));
        int from = Math.min(list.size(), (page - 1) * rows);
        return list.subList(from, Math.min(list.size(), from + rows));
    }

    /** A member of o as text, or null when absent or JSON null. */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
