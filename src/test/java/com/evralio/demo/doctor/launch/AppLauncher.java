package com.evralio.demo.doctor.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Not a test (surefire's default includes don't match the name): Start.main runs it with JUnitCore.
 * Starts the app as a device does (the user grants the permissions it asks for), then follows the screens
 * it opens, driving their lifecycle as a device does: each screen's visible texts are printed and a
 * screenshot of it written to target/screens/.
 * A guide (a screen with a ViewPager and tv_start_main) is paged through and its last page's button pressed.
 * -Dstart.steps="type:ID=TEXT;click:ID;..." are then the user's steps on the screens that follow (see step).
 * Each start is a new install, unless -Dstart.device=DIR keeps the app's preferences and files from one start to the next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private int shot;
    /** The window of the screen shown last, drawn as a device draws its frames while the app runs. */
    private static View screen;
    private int toasts;

    @Test public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowView.setUseRealViewAnimations(true); // a view animation runs in the frames drawn (settle) and ends in them, as on a device
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        gallery(app);
        File kept = System.getProperty("start.device", "").isEmpty() ? null : new File(System.getProperty("start.device"));
        if (kept != null) restore(app, kept);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (next == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        System.out.println("package " + app.getPackageName() + ", launcher " + next.getComponent().getClassName());
        Deque<String> steps = new ArrayDeque<>();
        for (String step : System.getProperty("start.steps", "").split(";")) if (!step.trim().isEmpty()) steps.add(step.trim());
        // the screens under the current one, as the back stack holds them
        Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
        ActivityController<? extends Activity> top = open(next, null);
        boolean guided = false;
        for (int n = 0; top != null && n < 500; n++) {
            Activity a = top.get();
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) { // another app's screen (dialer, browser): not followed
                System.out.println("--- opens another app: " + next);
            } else if (next != null) {
                ActivityController<? extends Activity> covered = top;
                top = open(next, covered);
                if (a.isFinishing()) covered.destroy(); else below.push(covered);
            } else if (a.isFinishing()) {
                top = close(top, below);
            } else if (!guided && first(a.getWindow().getDecorView(), ViewPager.class) != null
                    && a.findViewById(a.getResources().getIdentifier("tv_start_main", "id", a.getPackageName())) != null) {
                ViewPager pager = first(a.getWindow().getDecorView(), ViewPager.class);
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
        if (kept != null) { // what the app saved stays on the device
            copy(new File(app.getDataDir(), "shared_prefs"), new File(kept, "shared_prefs"));
            copy(app.getFilesDir(), new File(kept, "files"));
        }
    }

    /**
     * -Dstart.device=DIR: the app's preferences and files (its settings and login) kept in DIR from the last start, as
     * a device keeps them; they are put back and the app's process starts again with them.
     */
    private static void restore(Application app, File kept) throws Exception {
        if (!kept.isDirectory()) return;
        copy(new File(kept, "shared_prefs"), new File(app.getDataDir(), "shared_prefs"));
        copy(new File(kept, "files"), app.getFilesDir());
        app.getBaseContext().getClass().getMethod("reloadSharedPreferences").invoke(app.getBaseContext());
        app.onCreate();
    }

    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        File[] files = from.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile()) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The device's photo gallery, as the MediaStore lists it to the picture pickers: the plain pictures of
     * stubs/server/images (folder "Camera"), each readable through its content URI.
     */
    private static void gallery(Application app) {
        File[] pictures = new File("stubs/server/images").listFiles();
        if (pictures == null) return;
        java.util.Arrays.sort(pictures);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (int i = 0; i < pictures.length; i++) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        row[c] = MediaStore.Images.Media._ID.equals(projection[c]) ? (Object) (i + 1L)
                                : MediaStore.Images.Media.DISPLAY_NAME.equals(projection[c]) ? pictures[i].getName() : "Camera";
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }
            @Override public String getType(Uri uri) { return "image/png"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        for (int i = 0; i < pictures.length; i++) {
            File picture = pictures[i];
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1L), () -> {
                        try {
                            return new FileInputStream(picture);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    });
        }
    }

    /** Opens the screen of the intent over the covered one (if any) as a device does: covered pauses, new starts, covered stops. */
    private ActivityController<? extends Activity> open(Intent intent, ActivityController<? extends Activity> covered) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (covered != null) covered.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        if (covered != null) covered.stop();
        settle(3000);
        show(c.get());
        return c;
    }

    /**
     * Closes the finished screen as a device does: it pauses, the screen below gets its result, restarts and
     * resumes, then the finished one stops and is destroyed. Screens below that finished meanwhile are destroyed.
     * Returns the screen below, or null when none is left.
     */
    private ActivityController<? extends Activity> close(ActivityController<? extends Activity> top,
            Deque<ActivityController<? extends Activity>> below) throws Exception {
        Activity a = top.get();
        top.pause();
        ActivityController<? extends Activity> back = below.poll();
        while (back != null && back.get().isFinishing()) {
            back.destroy();
            back = below.poll();
        }
        if (back != null) {
            try { // the screen below gets the result when it had asked for one
                shadowOf(back.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without a request code
            }
            back.restart().resume();
        }
        top.stop().destroy();
        settle(3000);
        if (back != null) show(back.get());
        return back;
    }

    /**
     * One step of the user: type:ID=TEXT (type:=TEXT types into the field that has focus), code:ID=TEL (types the SMS code the server stand-in gave that phone),
     * click:ID, enter:ID (the keyboard's Enter key in the field), item:N (picks the Nth entry of the showing dialog's list), row:LIST=N or row:LIST=N/ID (taps the
     * Nth row of a list, or the view ID in that row), touch:ID=X,Y (a tap at X,Y of the view, in percent of its
     * width and height), drag:ID=X1,Y1,X2,Y2,... (a finger put down at the first point, moved through the others
     * and lifted at the last), pick:ID=VALUE (a number picker's number or a time picker's HH:MM),
     * wait:MS, back (the Back key).
     */
    private void step(Activity a, String step) throws Exception {
        System.out.println("--- " + step);
        String verb = step.substring(0, step.indexOf(':') < 0 ? step.length() : step.indexOf(':'));
        String arg = step.substring(Math.min(step.length(), verb.length() + 1));
        String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String text = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        boolean noView = verb.equals("wait") || verb.equals("back") || verb.equals("item");
        View v = noView ? null : id.isEmpty() ? window(a).getCurrentFocus() : find(a, id);
        if (v == null && !noView) throw new IllegalArgumentException("no view " + (id.isEmpty() ? "has focus" : id) + " on " + a.getClass().getSimpleName());
        switch (verb) {
            case "type": ((TextView) v).setText(text); return;
            case "code": ((TextView) v).setText(smsCode(text)); return;
            case "click": v.performClick(); break;
            case "enter": press(v, KeyEvent.KEYCODE_ENTER); break;
            case "item":
                android.widget.ListView list = first(dialog(a).getWindow().getDecorView(), android.widget.ListView.class);
                int n = Integer.parseInt(arg);
                list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
                break;
            case "row":
                View row = row(v, Integer.parseInt(text.split("/")[0]));
                View target = text.contains("/") ? find(row, a.getResources().getIdentifier(text.split("/")[1], "id", a.getPackageName())) : row;
                if (target == null) throw new IllegalArgumentException("no view " + text + " in a row of " + id);
                Rect r = new Rect();
                target.getGlobalVisibleRect(r);
                gesture(target.getRootView(), r.exactCenterX(), r.exactCenterY());
                break;
            case "touch":
            case "drag":
                String[] at = text.split(",");
                float[] points = new float[at.length];
                int[] xy = new int[2];
                v.getLocationInWindow(xy);
                for (int i = 0; i < at.length; i++) {
                    points[i] = xy[i % 2] + Float.parseFloat(at[i]) / 100 * (i % 2 == 0 ? v.getWidth() : v.getHeight());
                }
                gesture(v.getRootView(), points);
                break;
            case "pick": pick(v, text); break;
            case "wait": break;
            case "back": press(window(a).getDecorView(), KeyEvent.KEYCODE_BACK); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
        settle(verb.equals("wait") ? Long.parseLong(arg) : 3000);
        if (!a.isFinishing() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) show(a);
    }

    /** The Nth row of a list (RecyclerView, ListView, GridView, or any other layout's Nth child), scrolled into view as the user does. */
    private static View row(View list, int n) {
        if (list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(n);
        if (list instanceof AdapterView) ((AdapterView<?>) list).setSelection(n);
        layOut(list.getRootView());
        View row = list instanceof RecyclerView ? ((RecyclerView) list).getLayoutManager().findViewByPosition(n)
                : ((ViewGroup) list).getChildAt(list instanceof AdapterView ? n - ((AdapterView<?>) list).getFirstVisiblePosition() : n);
        if (row == null) throw new IllegalArgumentException("no row " + n);
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        layOut(list.getRootView());
        return row;
    }

    /**
     * A finger on the window of root: down at the first point (window coordinates), moved through the others and
     * held still at the last before it is lifted (a drag scrolls as far as the finger went, without a fling).
     */
    private static void gesture(View root, float... points) {
        long down = SystemClock.uptimeMillis();
        long t = down;
        root.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            for (int k = 1; k <= 10; k++) { // ten moves along each line, 20 ms apart
                t += 20;
                float x = points[i - 2] + (points[i] - points[i - 2]) * k / 10;
                float y = points[i - 1] + (points[i + 1] - points[i - 1]) * k / 10;
                root.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            if (i == points.length - 2) {
                t += 150;
                root.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
            }
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, t + 50, MotionEvent.ACTION_UP,
                points[points.length - 2], points[points.length - 1], 0));
    }

    /** A key pressed and released, as the device delivers it to the window (the screen's or dialog's onKeyDown and onKeyUp) or to a field. */
    private static void press(View v, int keyCode) {
        long down = SystemClock.uptimeMillis();
        v.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0));
        v.dispatchKeyEvent(new KeyEvent(down, down + 50, KeyEvent.ACTION_UP, keyCode, 0));
    }

    /** Sets a picker as the user's scrolling does, so that its listener hears of it. */
    private static void pick(View v, String value) throws Exception {
        if (v instanceof TimePicker) {
            ((TimePicker) v).setHour(Integer.parseInt(value.split(":")[0]));
            ((TimePicker) v).setMinute(Integer.parseInt(value.split(":")[1]));
        } else {
            Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            set.setAccessible(true);
            set.invoke(v, Integer.parseInt(value), true);
        }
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
            // a device draws frames of the screen and its dialog, and view animations (a list's refresh spinner) run in them
            Dialog d = ShadowDialog.getLatestDialog();
            for (View root : new View[] {screen, d != null && d.isShowing() ? d.getWindow().getDecorView() : null}) {
                if (root != null && root.isAttachedToWindow() && root.getWidth() > 0) {
                    draw(root, Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
                }
            }
            Thread.sleep(20);
        }
    }

    /** A frame of the window: a layout pass, the frame's time (a view animation's clock) and the drawing, as a device makes it. */
    private static void draw(View root, Bitmap frame) {
        layOut(root);
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(new Canvas(frame));
    }

    /** The view of that id name (the app's, else Android's, as a dialog's button1) that the user sees in the showing dialog, else on the screen. */
    private static View find(Activity a, String idName) {
        Dialog d = dialog(a);
        for (String namespace : new String[] {a.getPackageName(), "android"}) {
            int id = a.getResources().getIdentifier(idName, "id", namespace);
            View v = id == 0 || d == null ? null : find(d.getWindow().getDecorView(), id);
            if (v == null && id != 0) v = find(a.getWindow().getDecorView(), id);
            if (v != null) return v;
        }
        return null;
    }

    /** The dialog that shows over the screen (not one of a screen it covers), or null. */
    private static Dialog dialog(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == a) ? d : null;
    }

    /** The window that takes the keys: the showing dialog's, else the screen's. */
    private static android.view.Window window(Activity a) {
        Dialog d = dialog(a);
        return d != null ? d.getWindow() : a.getWindow();
    }

    private static View find(View root, int id) {
        for (View v : seen(root)) if (v.getId() == id) return v;
        return null;
    }

    /** The views of root's tree that the user sees, in drawing order. */
    private static List<View> seen(View root) {
        List<View> out = new ArrayList<>();
        seen(root, new Rect(0, 0, root.getRootView().getWidth(), root.getRootView().getHeight()), out);
        return out;
    }

    /**
     * The views of the tree that the user sees (into out): shown and not see-through, within the part of the
     * window that their parents show (clip, window coordinates), and not under an opaque sibling drawn over them.
     */
    private static void seen(View v, Rect clip, List<View> out) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        Rect area = new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0 || !area.intersect(clip)) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (!covered(g, i)) seen(g.getChildAt(i), area, out);
        }
    }

    private static boolean covered(ViewGroup g, int i) {
        Rect child = new Rect();
        Rect over = new Rect();
        g.getChildAt(i).getHitRect(child);
        for (int j = i + 1; j < g.getChildCount(); j++) {
            View o = g.getChildAt(j);
            Drawable background = o.getBackground();
            o.getHitRect(over);
            if (o.getVisibility() == View.VISIBLE && o.getAlpha() == 1 && background != null
                    && background.getOpacity() == PixelFormat.OPAQUE && over.contains(child)) return true;
        }
        return false;
    }

    /** The first view of that type in the tree of v (depth first), or null. */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = first(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the screen out and draws it (the screenshot), then prints the texts the user sees on it and its dialog. */
    private void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        screen = root;
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) { // the first frame starts the screen's animations, the second shows them done
            if (i > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            bmp.eraseColor(0);
            draw(root, bmp);
        }
        System.out.println("--- visible texts of " + a.getClass().getSimpleName());
        dump(root);
        File out = new File(System.getProperty("start.screens", "target/screens"),
                String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
        System.out.println("--- screenshot " + out.getAbsolutePath());
        if (dialog(a) != null) { System.out.println("--- dialog"); dump(dialog(a).getWindow().getDecorView()); }
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("--- toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** A layout pass of the window, as a device makes before it draws a frame. */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    private static void dump(View root) {
        for (View v : seen(root)) {
            CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
            if (t != null && t.length() > 0) System.out.println(v.getClass().getSimpleName() + ": " + t);
        }
    }
}
