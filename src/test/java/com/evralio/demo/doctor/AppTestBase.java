package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.OkHttpClientManager;
import com.evralio.core.util.ScreenManager;
import com.evralio.demo.doctor.activity.LoginActivity;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as the program joins it, against the server stand-in started in-process on a free port (its
 * state starts from {@link #seed()}); the app's setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected static String appId;
    protected static String secretKey;
    private static File dir;

    /** The server state the class starts from: one doctor whose profile is complete. */
    protected static String seed() {
        return "{\"nextDoctorID\":10002,\"doctors\":{\"13800000001\":{\"objectID\":\"10001\",\"userID\":\"d10001\","
                + "\"imToken\":\"im10001\",\"tel\":\"13800000001\",\"password\":\"abc123\",\"realName\":\"王医生\","
                + "\"hospital\":\"人民医院\",\"title\":\"C\",\"department\":\"中医科\"}}}";
    }

    @BeforeClass public static void startServer() throws Exception {
        Properties setting = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/doctor.properties")) { setting.load(in); }
        appId = setting.getProperty("appId");
        secretKey = setting.getProperty("secretKey");
        dir = Files.createTempDirectory("stub-server").toFile();
        File state = new File(dir, "state.json");
        Files.write(state.toPath(), seed().getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(0, appId, secretKey, state, new File("stubs/server/data.json"));
        System.setProperty("doctor.server", "http://127.0.0.1:" + server.port());
    }

    /** The server stand-in's data file. */
    protected static JsonObject data() throws Exception {
        byte[] bytes = Files.readAllBytes(new File("stubs/server/data.json").toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts the server stand-in again on a class's own state and data, e.g. with more rows than a page holds. */
    protected static void restartServer(String state, JsonObject data) throws Exception {
        dir = Files.createTempDirectory("stub-server").toFile();
        Files.createSymbolicLink(new File(dir, "images").toPath(), new File("stubs/server/images").getAbsoluteFile().toPath());
        Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "state.json").toPath(), state.getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = StubServer.start(0, appId, secretKey, new File(dir, "state.json"), new File(dir, "data.json"));
        System.setProperty("doctor.server", "http://127.0.0.1:" + server.port());
    }

    /** seed() with a second doctor, 13800000002 (id 10002, the first one's numbers ending in 2), whose lists a class fills. */
    protected static JsonObject seedAndASecondDoctor() {
        JsonObject state = JsonParser.parseString(seed()).getAsJsonObject();
        JsonObject second = JsonParser.parseString(seed().replace("0001", "0002")).getAsJsonObject();
        state.getAsJsonObject("doctors").add("13800000002", second.getAsJsonObject("doctors").get("13800000002"));
        state.addProperty("nextDoctorID", 10003);
        return state;
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /** What the server has saved (its state file). */
    protected static JsonObject stored() throws Exception {
        byte[] bytes = Files.readAllBytes(new File(dir, "state.json").toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Before public void pointAppAtServer() throws Exception {
        DemoDoctorApplication.applySetting("http://127.0.0.1:" + server.port(), appId, secretKey);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    @After public void endSession() {
        ECDevice.unInitial();
        new UserInfo();
        // screens a test left open are closed, as a new process has none
        ScreenManager.getScreenManager().popAllActivityExceptOne(Void.class);
    }

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        A a = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return a;
    }

    protected static <A extends Activity> A start(Class<A> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper for the given time of the app's clock. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (replies from the server arrive on it), 10 s at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle(10);
        }
    }

    /** Lays the list out on a tall screen, as it shows its rows. */
    protected static void layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
    }

    /** Pulls the list down and lets go, as the user does: the spinner turns and the page's refresh listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /**
     * Pulls the list down and, while it reloads, scrolls it to its end (it stops with its last row in
     * sight); returns once the replies are handled.
     */
    protected static void refreshAndScrollToTheEnd(SwipeRefreshLayout layout, RecyclerView rv) throws Exception {
        pullToRefresh(layout);
        layOut(rv);
        rv.smoothScrollBy(0, 1);
        rv.stopScroll();
        awaitReplies();
    }

    /**
     * Waits for the screen's list to show its rows, then scrolls it to its end while a pull to refresh
     * reloads it: the list asks for no page of its own, so each row still shows once.
     */
    protected static void scrollToTheEndWhileRefreshing(View screen, int refreshId, int listId, int rows) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        await(() -> list.getAdapter().getItemCount() == rows);
        refreshAndScrollToTheEnd(screen.findViewById(refreshId), list);
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** Returns once every request under way is answered and its reply handled. */
    protected static void awaitReplies() throws InterruptedException {
        Dispatcher requests = OkHttpClientManager.getInstance().getHttpClient().dispatcher();
        await(() -> requests.runningCallsCount() == 0);
        idle(0);
    }

    /** The fragment of that type among a manager's fragments and the pages they hold, or null. */
    protected static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            F found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the next screen the app opens and returns its intent. */
    protected static Intent awaitNextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a toast with the given text. */
    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> ShadowToast.showedToast(text));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Types the phone and password on a new login screen and presses login. */
    protected static LoginActivity submitLogin(String tel, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_input_account_number, tel);
        type(login, R.id.et_input_password, password);
        click(login, R.id.rl_login_start);
        return login;
    }

    /**
     * Logs in on the login screen as the user does and starts the main screen it opens; returns once
     * the Me tab shows the doctor's name from the server.
     */
    protected static ActivityController<MainActivity> logIn(String tel, String password) throws InterruptedException {
        submitLogin(tel, password);
        Intent next = awaitNextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        TextView name = main.get().findViewById(R.id.tv_doctor_name);
        await(() -> name.getText().length() > 0);
        return main;
    }

    /**
     * Posts a request to the server the way a device does (S and A from a fresh time t; T and
     * userInfo=enc(t, json) when given) and returns the reply's text.
     */
    protected static String post(String key, String token, String userInfoJson) throws Exception {
        String t = HttpUtils.getSystemTime();
        FormBody.Builder form = new FormBody.Builder()
                .add("S", HttpUtils.encryption(secretKey, t))
                .add("A", appId);
        if (token != null) form.add("T", token);
        if (userInfoJson != null) form.add("userInfo", HttpUtils.encryption(t, userInfoJson));
        Request request = new Request.Builder().url(HttpMethodPublicConstants.getRequestUrlFromMap(key))
                .post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Posts a request with form parameters the way a device does (S, A, and T when given, added). */
    protected static String postForm(String key, String token, String... namesAndValues) throws Exception {
        String t = HttpUtils.getSystemTime();
        FormBody.Builder form = new FormBody.Builder().add("S", HttpUtils.encryption(secretKey, t)).add("A", appId);
        if (token != null) form.add("T", token);
        for (int i = 0; i < namesAndValues.length; i += 2) form.add(namesAndValues[i], namesAndValues[i + 1]);
        Request request = new Request.Builder().url(HttpMethodPublicConstants.getRequestUrlFromMap(key))
                .post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
