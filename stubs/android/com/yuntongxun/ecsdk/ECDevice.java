/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. Init, login and logout succeed and report to
 * the app's listeners on the main thread; chat goes through the server stand-in's /im/ routes
 * ({server}/im/poll and {server}/im/send); calls are simulated without camera or phone network.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

/**
 * Entry point of the SDK: initialisation, IM login state, listeners and the managers.
 * <p>
 * After {@link #login} a background thread polls
 * {@code GET {server}/im/poll?userId=<IM user id>&after=<last seen id>} every 2 s; each element
 * of the reply array {@code {"id","from","to","text","time"}} reaches the
 * {@link OnChatReceiveListener} as a received text message. {server} is the system property
 * {@code doctor.server} when set, otherwise {@code server} in the app's asset
 * {@code doctor.properties}.
 */
public class ECDevice {

    private static final String TAG = "ECDevice";

    /** Result code of a successful operation. */
    static final int CODE_OK = 200;
    /** Result code of a failed network request. */
    static final int CODE_NETWORK_FAILED = 171139;

    private static final String SETTINGS_FILE = "doctor.properties";
    private static final String SERVER_PROPERTY = "doctor.server";
    private static final long POLL_INTERVAL_MS = 2000L;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 10000;
    /** Where the last seen message id of each IM user is kept, so restarts don't repeat messages. */
    private static final String PREFS_NAME = "ecsdk_im";

    /** Result of {@link #initial}. */
    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    /** Connection state of the IM account. */
    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    /** Result of {@link #logout}. */
    public interface OnLogoutListener {
        void onLogout();
    }

    /** Result of {@link #getUsersState}: one state per requested user, in request order. */
    public interface OnGetUsersStateListener {
        void onGetUsersState(ECError error, ECUserState... states);
    }

    /** Reported to {@link OnECDeviceConnectListener#onConnectState}. */
    public enum ECConnectState {
        CONNECT_FAILED, CONNECT_SUCCESS
    }

    /** Whether the IM account is logged in. */
    public enum ECDeviceState {
        ONLINE, OFFLINE
    }

    private static Context sContext;
    private static Properties sSettings;
    private static boolean sInitialized;
    private static volatile ECDeviceState sState = ECDeviceState.OFFLINE;
    private static volatile String sUserId;
    private static OnECDeviceConnectListener sConnectListener;
    private static volatile OnChatReceiveListener sChatListener;
    private static ImPoller sPoller;

    private static final ECVoIPCallManager sCallManager = new ECVoIPCallManager();
    private static final ECVoIPSetupManager sSetupManager = new ECVoIPSetupManager();
    private static final ECChatManager sChatManager = new ECChatManager();

    /**
     * Initialises the SDK with the app's context (used to read the settings file) and reports
     * success to the listener on the main thread.
     */
    public static void initial(Context context, final InitListener listener) {
        Context app = context.getApplicationContext();
        synchronized (ECDevice.class) {
            sContext = app != null ? app : context;
            sSettings = null;
            sInitialized = true;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Logs the IM user of the params in: the device goes ONLINE, polling for chat messages starts,
     * and CONNECT_SUCCESS with error code 200 goes to the connect listener on the main thread.
     */
    public static void login(ECInitParams params) {
        stopPolling();
        String userId = params.getUserid();
        sUserId = userId;
        sState = ECDeviceState.ONLINE;
        ImPoller poller = new ImPoller(userId, readLastId(userId));
        synchronized (ECDevice.class) {
            sPoller = poller;
        }
        poller.start();
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                OnECDeviceConnectListener listener = sConnectListener;
                if (listener != null) {
                    listener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(CODE_OK, "success"));
                }
            }
        });
    }

    /** Logs the IM user out (polling stops, state OFFLINE) and calls the listener on the main thread. */
    public static void logout(final OnLogoutListener listener) {
        stopPolling();
        sState = ECDeviceState.OFFLINE;
        sUserId = null;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    /** Returns the SDK to its state before {@link #initial}: logged out, no listeners, no calls. */
    public static void unInitial() {
        stopPolling();
        sState = ECDeviceState.OFFLINE;
        sUserId = null;
        sChatListener = null;
        sCallManager.reset();
        synchronized (ECDevice.class) {
            sConnectListener = null;
            sInitialized = false;
            sContext = null;
            sSettings = null;
        }
    }

    public static ECDeviceState getECDeviceOnlineState() {
        return sState;
    }

    public static synchronized void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        sConnectListener = listener;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        sChatListener = listener;
    }

    /** Reports every user of the list as online (code 200), on the main thread. */
    public static void getUsersState(String[] userIds, final OnGetUsersStateListener listener) {
        final ECUserState[] states = new ECUserState[userIds.length];
        for (int i = 0; i < userIds.length; i++) {
            states[i] = new ECUserState(true);
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onGetUsersState(new ECError(CODE_OK, "success"), states);
            }
        });
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return sCallManager;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return sSetupManager;
    }

    public static ECChatManager getECChatManager() {
        return sChatManager;
    }

    /** IM user id of the logged-in account, or null. */
    static String getLoginUserId() {
        return sUserId;
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static void stopPolling() {
        ImPoller poller;
        synchronized (ECDevice.class) {
            poller = sPoller;
            sPoller = null;
        }
        if (poller != null) {
            poller.quit();
        }
    }

    // ------------------------------------------------------------------ server access

    /** The server stand-in's base URL, without a trailing slash. */
    static String serverUrl() throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            server = settings().getProperty("server");
        }
        if (server == null || server.isEmpty()) {
            throw new IOException("no server set in " + SETTINGS_FILE);
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    private static synchronized Properties settings() throws IOException {
        if (sSettings == null) {
            if (sContext == null) {
                throw new IOException("ECDevice not initialised");
            }
            Properties properties = new Properties();
            InputStream in = sContext.getAssets().open(SETTINGS_FILE);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            sSettings = properties;
        }
        return sSettings;
    }

    static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** GET and return the reply body; a status other than 2xx throws. */
    static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            return readReply(conn);
        } finally {
            conn.disconnect();
        }
    }

    /** POST the fields form-encoded and return the reply body; a status other than 2xx throws. */
    static String httpPostForm(String url, Map<String, String> fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(field.getKey())).append('=').append(encode(field.getValue()));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return readReply(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static String readReply(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status + " from " + conn.getURL());
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    // ------------------------------------------------------------------ receiving

    private static long readLastId(String userId) {
        Context context = sContext;
        if (context == null) {
            return 0L;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("after_" + userId, 0L);
    }

    private static void saveLastId(String userId, long lastId) {
        Context context = sContext;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefs.edit().putLong("after_" + userId, lastId).apply();
        }
    }

    /** Builds the received text message for one element of the poll reply. */
    private static ECMessage toMessage(JSONObject item) throws Exception {
        ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
        String from = item.getString("from");
        message.setDirection(ECMessage.Direction.RECEIVE);
        message.setBody(new ECTextMessageBody(item.getString("text")));
        message.setForm(from);
        message.setTo(item.getString("to"));
        message.setSessionId(from);
        message.setMsgId(String.valueOf(item.getLong("id")));
        message.setMsgTime(item.getLong("time"));
        return message;
    }

    private static void deliver(final ECMessage message) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                OnChatReceiveListener listener = sChatListener;
                if (listener != null) {
                    listener.OnReceivedMessage(message);
                }
            }
        });
    }

    /** Polls the server for the logged-in user's new messages every {@link #POLL_INTERVAL_MS}. */
    private static final class ImPoller extends Thread {

        private final String userId;
        private long lastId;
        private volatile boolean running = true;

        ImPoller(String userId, long lastId) {
            super("ecsdk-im-poll");
            setDaemon(true);
            this.userId = userId;
            this.lastId = lastId;
        }

        void quit() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            while (running) {
                try {
                    pollOnce();
                } catch (Exception e) {
                    Log.w(TAG, "IM poll failed: " + e);
                }
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private void pollOnce() throws Exception {
            String reply = httpGet(serverUrl() + "/im/poll?userId=" + encode(userId) + "&after=" + lastId);
            JSONArray items = new JSONArray(reply);
            for (int i = 0; i < items.length() && running; i++) {
                JSONObject item = items.getJSONObject(i);
                ECMessage message = toMessage(item);
                lastId = Math.max(lastId, item.getLong("id"));
                deliver(message);
            }
            if (items.length() > 0) {
                saveLastId(userId, lastId);
            }
        }
    }
}
