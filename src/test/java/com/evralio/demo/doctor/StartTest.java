/*
 * Checks where the splash screen WellcomeActivity leads, depending on the FIRSTSTART preference, a
 * stored token and the network. splashLeadsTo starts the splash, lets 2000 ms pass for its delayed
 * move and returns the class name of the activity it then started. Each test prepares preferences
 * or UserInfo before calling it. The first-run test then exercises the guide StartShowActivity on
 * its own. The offline test also replays the splash's permission request and answers it through
 * onRequestPermissionsResult.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.doctor.activity.LoginActivity;
import com.evralio.demo.doctor.activity.StartShowActivity;
import com.evralio.demo.doctor.activity.WellcomeActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J1: the splash opens the guide on a first run, else login without a token and main with one. */
public class StartTest extends AppTestBase {

    private static String splashLeadsTo() throws Exception {
        start(WellcomeActivity.class);
        // The splash moves on only after a delay, and idling the clock lets that delayed step run
        // before the started intent is read.
        idle(2000);
        return awaitNextStarted().getComponent().getClassName();
    }

    @Test public void firstRunOpensTheGuide() throws Exception {
        assertEquals(StartShowActivity.class.getName(), splashLeadsTo());
        // the guide marks the first run as done, and its last page leads to login
        StartShowActivity guide = start(StartShowActivity.class);
        // Starting the guide by itself already sets FIRSTSTART to true, so any later splash skips
        // the guide.
        assertEquals(true, PreferenceHelper.getInstance(guide).getBoolean("FIRSTSTART", false));
        ((ViewPager) guide.findViewById(R.id.main_viewpager)).setCurrentItem(2, false);
        idle(100);
        click(guide, R.id.tv_start_main);
        assertEquals(LoginActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
    }

    @Test public void noTokenOpensLogin() throws Exception {
        // FIRSTSTART set to true skips the guide, and with no token stored the splash must go to
        // login.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("FIRSTSTART", true);
        assertEquals(LoginActivity.class.getName(), splashLeadsTo());
    }

    @Test public void storedTokenOpensMain() throws Exception {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("FIRSTSTART", true);
        // The token is committed to the application's storage and then reloaded through restData
        // on a new UserInfo, so the splash finds it stored and not only held in memory.
        UserInfo.getInstance().setToken("t1");
        UserInfo.getInstance().commit(RuntimeEnvironment.getApplication());
        new UserInfo().restData(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), splashLeadsTo());
    }

    /** Offline, the splash says so and still moves on, whether the permissions were granted before or in its dialog. */
    @Test public void offlineStillMovesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.getInstance(app).putBoolean("FIRSTSTART", true);
        // A null active network makes the shadow ConnectivityManager report the device as offline;
        // the splash must still reach login and show its network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(LoginActivity.class.getName(), splashLeadsTo());
        assertEquals("请先检查网络连接是否正常。", ShadowToast.getTextOfLatestToast());

        // Denying CAMERA makes the next splash ask for it. The recorded request is answered as
        // granted, using its own request code and permissions, and the splash must still reach
        // login after its delay.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        WellcomeActivity splash = start(WellcomeActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(2000);
        assertEquals(LoginActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
    }
}
