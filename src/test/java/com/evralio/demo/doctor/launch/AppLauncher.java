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
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import com.google.gson.JsonParser;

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
 * A guide (a screen with a ViewPager and tv_start_main) is paged through and its last page's button pressed.
 * -Dstart.steps="type:ID=TEXT;click:ID;..." are then the user's steps on the screens that follow (see step).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private int shot;
    private int toasts;

    @Test public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (next == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        System.out.println("package " + app.getPackageName() + ", launcher " + next.getComponent().getClassName());
        Deque<String> steps = new ArrayDeque<>();
        for (String step : System.getProperty("start.steps", "").split(";")) if (!step.trim().isEmpty()) steps.add(step.trim());
        Deque<Activity> below = new ArrayDeque<>(); // the screens under the current one, as the back stack holds them
        Activity a = open(next);
        boolean guided = false;
        for (int n = 0; a != null && n < 100; n++) {
            next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (!a.isFinishing()) below.push(a);
                a = open(next);
            } else if (a.isFinishing()) {
                Activity back = below.poll();
                if (back != null) {
                    try { // the screen below gets the result when it had asked for one
                        shadowOf(back).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code
                    }
                    settle(3000);
                    show(back);
                }
                a = back;
            } else if (!guided && find(a, "tv_start_main") != null && findPager(a.getWindow().getDecorView()) != null) {
                ViewPager pager = findPager(a.getWindow().getDecorView());
                for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i, false);
                    settle(500);
                    show(a);
                }
                guided = true;
                step(a, "click:tv_start_main");
            } else if (!steps.isEmpty()) {
                step(a, steps.poll());
            } else {
                break;
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        settle(3000);
        show(a);
        return a;
    }

    /**
     * One step of the user: type:ID=TEXT, code:ID=TEL (types the SMS code the server stand-in gave that phone),
     * click:ID, item:N (picks the Nth entry of the showing dialog's list), wait:MS, back.
     */
    private void step(Activity a, String step) throws Exception {
        System.out.println("--- " + step);
        String verb = step.substring(0, step.indexOf(':') < 0 ? step.length() : step.indexOf(':'));
        String arg = step.substring(Math.min(step.length(), verb.length() + 1));
        String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String text = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        boolean noView = verb.equals("wait") || verb.equals("back") || verb.equals("item");
        View v = noView ? null : find(a, id);
        if (v == null && !noView) throw new IllegalArgumentException("no view " + id + " on " + a.getClass().getSimpleName());
        switch (verb) {
            case "type": ((TextView) v).setText(text); return;
            case "code": ((TextView) v).setText(smsCode(text)); return;
            case "click": v.performClick(); break;
            case "item":
                android.widget.ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
                int n = Integer.parseInt(arg);
                list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
                break;
            case "wait": break;
            case "back": a.onBackPressed(); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
        settle(verb.equals("wait") ? Long.parseLong(arg) : 3000);
        if (!a.isFinishing() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) show(a);
    }

    /** The last SMS code of the phone, from the server stand-in's state file. */
    private static String smsCode(String tel) throws Exception {
        String state = new String(Files.readAllBytes(Paths.get("stubs/server/state/state.json")), StandardCharsets.UTF_8);
        return JsonParser.parseString(state).getAsJsonObject().getAsJsonObject("smsCodes")
                .getAsJsonObject(tel).get("code").getAsString();
    }

    /** Lets delayed messages run and replies from the server arrive (real time, bounded). */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The view of that id name in the showing dialog, else on the screen. */
    private static View find(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(idName, "id", "android"); // a dialog's button1
        Dialog d = ShadowDialog.getLatestDialog();
        View v = id == 0 || d == null || !d.isShowing() ? null : d.findViewById(id);
        return v != null || id == 0 ? v : a.findViewById(id);
    }

    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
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
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("--- toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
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
