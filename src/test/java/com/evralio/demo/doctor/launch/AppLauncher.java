package com.evralio.demo.doctor.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test (surefire's default includes don't match the name): Start.main runs it with JUnitCore.
 * Starts the app as a device does (the user grants the permissions it asks for), then follows the screens
 * it opens: each screen's visible texts are printed and a screenshot of it written to target/screens/.
 * A guide (a screen with a ViewPager and nothing started) is paged through and its last page's
 * tv_start_main pressed. With -Dstart.tel and -Dstart.password the login screen is filled in and sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private int shot;

    @Test public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (next == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        System.out.println("package " + app.getPackageName() + ", launcher " + next.getComponent().getClassName());
        boolean loggedIn = false;
        for (int screens = 0; next != null && screens < 8; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(type, next).setup().get();
            settle(3000);
            show(a);
            next = shadowOf(app).getNextStartedActivity();
            if (next == null && !loggedIn && System.getProperty("start.tel") != null && find(a, "rl_login_start") != null) {
                ((EditText) find(a, "et_input_account_number")).setText(System.getProperty("start.tel"));
                ((EditText) find(a, "et_input_password")).setText(System.getProperty("start.password", ""));
                System.out.println("--- log in as " + System.getProperty("start.tel"));
                find(a, "rl_login_start").performClick();
                loggedIn = true;
                settle(3000);
                show(a);
                next = shadowOf(app).getNextStartedActivity();
            }
            ViewPager pager = next == null ? findPager(a.getWindow().getDecorView()) : null;
            if (pager != null && pager.getAdapter() != null) {
                for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i, false);
                    settle(500);
                    show(a);
                }
                View button = find(a, "tv_start_main");
                if (button != null) {
                    System.out.println("--- press " + ((TextView) button).getText());
                    button.performClick();
                    settle(500);
                    next = shadowOf(app).getNextStartedActivity();
                }
            }
        }
    }

    /** Lets delayed messages run and replies from the server arrive (real time, bounded). */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static View find(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        return id == 0 ? null : a.findViewById(id);
    }

    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = findPager(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("--- visible texts of " + a.getClass().getSimpleName());
        dump(root);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("start.screens", "target/screens"),
                String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
        System.out.println("--- screenshot " + out.getAbsolutePath());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) { System.out.println("--- dialog"); dump(d.getWindow().getDecorView()); }
        CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("--- toast: " + toast);
    }

    private static void dump(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return; // off screen
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println(v.getClass().getSimpleName() + ": " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i));
        }
    }
}
