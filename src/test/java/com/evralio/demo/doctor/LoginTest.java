/*
 * Tests the login screen against the test server: a good login, bad input refused before any
 * request, and the server's two login errors told apart. The last test checks that HTTP providers
 * built on a worker thread report back on the main thread, including when a download's callback
 * fails.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.LoginAndRegisterProvider;
import com.evralio.doctorpublic.http.OKHttpImageDownload;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2: log in with phone and password; the token and the IM info are kept and main opens. */
public class LoginTest extends AppTestBase {

    /**
     * The stored login must hold a token the server knows, together with this doctor's user ID and
     * IM account.
     */
    @Test public void logInOpensMainWithTokenAndImInfo() throws Exception {
        submitLogin("13800000001", "abc123");
        assertEquals(MainActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
        awaitToast("登陆成功");
        // what main reads comes from the stored login: the token and the IM account of this doctor
        UserInfo stored = new UserInfo().restData(RuntimeEnvironment.getApplication());
        // The server's state maps each issued token to a phone, so this checks that the token kept
        // on the device is one the server issued for this login.
        assertEquals("13800000001", stored().getAsJsonObject("tokens").get(stored.getToken()).getAsString());
        assertEquals("d10001", stored.getUserId());
        // The app key must match the appId from the test base.
        assertEquals(appId, stored.getAppKey());
        assertEquals("im10001", stored.getAppToken());
        assertEquals("13800000001",
                PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("LoginPhone", ""));
    }

    /**
     * Each case reads the latest toast at once, without waiting, so the refusal must come before
     * any request: a 10-digit phone, an empty password, and a password with a space and a '!'.
     */
    @Test public void badInputIsRefusedOnTheSpot() throws Exception {
        submitLogin("1380000000", "abc123");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        submitLogin("13800000001", "");
        assertEquals("请先输入密码", ShadowToast.getTextOfLatestToast());
        submitLogin("13800000001", "abc 123!");
        assertEquals("密码由字母与数字组成，不包括特殊符号", ShadowToast.getTextOfLatestToast());
    }

    /**
     * These errors come from the server, so the toasts are awaited.
     */
    @Test public void unknownPhoneAndWrongPasswordAreToldApart() throws Exception {
        submitLogin("13900000009", "abc123");
        awaitToast("用户名无效，请重新输入");
        submitLogin("13800000001", "abc124");
        awaitToast("密码错误，请重新输入");
        // Neither failure may start another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Requests made by providers built on a worker thread (two on one thread) report back on the main thread;
     * a download whose picture can't be read reports an error.
     */
    @Test public void providersReportBackOnTheMainThread() throws Exception {
        // A copy-on-write list, because callbacks may add entries on other threads while the test
        // thread reads it.
        List<String> heard = new CopyOnWriteArrayList<>();
        HttpActionListener listener = new HttpActionListener() {
            public void handleActionStart(String tag, Object o) { }
            public void handleActionSuccess(String tag, Object o) { heard.add(tag + " success"); }
            public void handleActionError(String tag, Object o) { heard.add(tag + " error"); }
            // Finish records whether it ran on the main looper, and the awaits below look for
            // "true".
            public void handleActionFinish(String tag, Object o) { heard.add(tag + " finish " + (Looper.myLooper() == Looper.getMainLooper())); }
        };
        // A one-element array carries any failure out of the lambda, whose captured locals must be
        // effectively final.
        Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                // A first provider is built and dropped, so a second one on the same thread must
                // also build without throwing.
                new LoginAndRegisterProvider(RuntimeEnvironment.getApplication(), listener);
                // Login with no parameters; only the callbacks matter here, not the outcome.
                new LoginAndRegisterProvider(RuntimeEnvironment.getApplication(), listener).login("login", new ArrayMap<>());
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        // A failure on the worker would otherwise go unseen, since join does not rethrow it.
        assertNull(thrown[0]);
        await(() -> heard.contains("login finish true"));

        // the server answers a picture request without a login with a message, not a picture
        new OKHttpImageDownload(RuntimeEnvironment.getApplication(), listener).download("picture",
                HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?objectID=70003", picture -> {
                    // The picture callback throws, so the download has to turn that into an error
                    // report.
                    throw new IOException("not a picture");
                });
        await(() -> heard.contains("picture finish true"));
        // The error must have been reported by the time finish arrived.
        assertTrue(heard.toString(), heard.contains("picture error"));
    }
}
