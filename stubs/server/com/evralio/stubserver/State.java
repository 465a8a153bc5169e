/*
 * Stand-in for the service's server (which can't be had here): the state that the server keeps
 * (accounts, passwords, tokens, profiles, SMS codes, chat messages), saved as JSON to a file after
 * each change so that it lasts across restarts.
 */
package com.evralio.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

/** The server's saved state. Callers hold the instance's lock while they read or change it. */
final class State {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A doctor's account and profile. */
    static final class Doctor {
        String objectID;
        /** The doctor's IM id, also the invitation (recommend) code that other doctors type in. */
        String userID;
        String imToken;
        String tel;
        String password;
        String invitedBy;
        String realName;
        String idNumber;
        long headIcon;
        String birthday;
        String description;
        long dpc;
        long dqc1;
        long dqc2;
        String doctorCertificate;
        String sex;
        String title;
        long hospitalID;
        String hospital;
        long departmentID;
        String department;
        long regeditHospitalID;
        long sign;

        /** "T" once name, hospital, title and department are filled in, else "F". */
        String usable() {
            return filled(realName) && filled(hospital) && filled(title) && filled(department) ? "T" : "F";
        }

        private static boolean filled(String s) {
            return s != null && !s.trim().isEmpty();
        }
    }

    /** An SMS code handed out for registering ("register") or a forgotten password ("forget"). */
    static final class SmsCode {
        String code;
        String purpose;
        long expires;
    }

    /** A chat message passed through the IM relay. */
    static final class Message {
        long id;
        String from;
        String to;
        String text;
        long time;
    }

    long nextDoctorID = 10001;
    long nextMessageID = 1;
    /** Doctors by phone number. */
    Map<String, Doctor> doctors = new LinkedHashMap<>();
    /** Live tokens: token -> phone number. */
    Map<String, String> tokens = new LinkedHashMap<>();
    /** The latest SMS code of each phone number. */
    Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    List<Message> messages = new ArrayList<>();
    /** What is kept for the doctors (plans, prescriptions, settings, messages, uploads...), one JSON object per name. */
    Map<String, JsonObject> stores = new LinkedHashMap<>();

    private transient File file;

    /** Reads the state from the file, or starts empty if the file doesn't exist yet. */
    static State load(File file) throws IOException {
        State state = null;
        if (file.isFile()) {
            state = GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), State.class);
        }
        if (state == null) {
            state = new State();
        }
        state.file = file;
        return state;
    }

    /** Writes the whole state to its file (through a temporary file, so a crash leaves the old one). */
    void save() {
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            File tmp = new File(dir, file.getName() + ".tmp");
            Files.writeString(tmp.toPath(), GSON.toJson(this), StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + file + ": " + e.getMessage(), e);
        }
    }

    /** The folder of the state file, where further files of the state (uploaded images) are kept. */
    File folder() {
        return file.getAbsoluteFile().getParentFile();
    }

    /** The store of that name, made on first use; call save() after changing it. */
    JsonObject store(String name) {
        return stores.computeIfAbsent(name, n -> new JsonObject());
    }

    /** The doctor that a live token belongs to, or null. */
    Doctor doctorByToken(String token) {
        String tel = token == null ? null : tokens.get(token);
        return tel == null ? null : doctors.get(tel);
    }

    /** The doctor whose userID (IM id, invitation code) is the given one, or null. */
    Doctor doctorByUserID(String userID) {
        for (Doctor d : doctors.values()) {
            if (d.userID.equals(userID)) {
                return d;
            }
        }
        return null;
    }

    /** Creates the account of a new doctor. */
    Doctor addDoctor(String tel, String password) {
        Doctor d = new Doctor();
        d.objectID = String.valueOf(nextDoctorID++);
        d.userID = "d" + d.objectID;
        d.imToken = randomHex(16);
        d.tel = tel;
        d.password = password;
        doctors.put(tel, d);
        return d;
    }

    /** A new token for the doctor; the doctor's older tokens end. */
    String newToken(Doctor d) {
        endTokensOf(d.tel);
        String token = randomHex(16);
        tokens.put(token, d.tel);
        return token;
    }

    private void endTokensOf(String tel) {
        for (Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().equals(tel)) {
                it.remove();
            }
        }
    }

    /** Hands out a new 6-digit code for the phone number, replacing its earlier one. */
    SmsCode newSmsCode(String tel, String purpose, long lifetimeMs) {
        SmsCode c = new SmsCode();
        c.code = String.format("%06d", RANDOM.nextInt(1000000));
        c.purpose = purpose;
        c.expires = System.currentTimeMillis() + lifetimeMs;
        smsCodes.put(tel, c);
        return c;
    }

    /** Whether code is the live, unexpired code of that purpose for the phone number. */
    boolean smsCodeMatches(String tel, String purpose, String code) {
        SmsCode c = tel == null ? null : smsCodes.get(tel);
        return c != null && c.purpose.equals(purpose) && c.code.equals(code)
                && c.expires >= System.currentTimeMillis();
    }

    /** Ends the phone number's SMS code once it has been used. */
    void dropSmsCode(String tel) {
        smsCodes.remove(tel);
    }

    /** Ends a token (logout). */
    void endToken(String token) {
        tokens.remove(token);
    }

    /** Stores a chat message with the next id. */
    Message addMessage(String from, String to, String text) {
        Message m = new Message();
        m.id = nextMessageID++;
        m.from = from;
        m.to = to;
        m.text = text;
        m.time = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    /** The messages to userId with an id above after, oldest first. */
    List<Message> messagesTo(String userId, long after) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.id > after && m.to != null && m.to.equals(userId)) {
                out.add(m);
            }
        }
        return out;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
