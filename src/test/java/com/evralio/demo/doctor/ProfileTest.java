/*
 * Drives the doctor's profile screen and checks that its edits reach the stored record.
 * openProfile reaches MyDetailActivity through the Me tab's avatar; other tests start it directly
 * with a MyDetailModel in the "model" extra to control the starting values. The test starts every
 * activity itself, so sub-screens are opened with subScreen and their results delivered with
 * handBack. doctor() then reads the stored record. getImage fetches pictures signed the way the
 * image loader signs, and picture writes a solid-colour PNG that stands in for the picker's
 * result.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.activity.InputMyDetailActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.MyDetailActivity;
import com.evralio.doctorpublic.activity.PositionSelectListActivity;
import com.evralio.doctorpublic.bean.MyDetailModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.widget.SelectDatePickerDialog;
import com.evralio.kangs.activity.SelectImgCanPhotographActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J33: the Me tab opens the profile; its edits and uploaded pictures reach the doctor's record on the server. */
public class ProfileTest extends AppTestBase {

    /** From the Me tab of a fresh login, taps the avatar and starts the profile screen it opens. */
    static MyDetailActivity openProfile() throws InterruptedException {
        // Logs in again on every call, so a second openProfile fetches the profile from the server
        // anew.
        MainActivity main = logIn("13800000001", "abc123").get();
        click(main, R.id.tv_tab_my);
        click(main, R.id.civ_doctor_head);
        Intent next = awaitNextStarted();
        assertEquals(MyDetailActivity.class.getName(), next.getComponent().getClassName());
        return start(MyDetailActivity.class, next);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The stored profile of the seeded doctor. */
    static JsonObject doctor() throws Exception {
        // stored() keys each doctor record by the login phone number.
        return stored().getAsJsonObject("doctors").getAsJsonObject("13800000001");
    }

    /** Opens the screen a click on the profile starts, lets it finish, and hands its result back. */
    private static <A extends Activity> A subScreen(MyDetailActivity detail, int row, Class<A> type) throws InterruptedException {
        click(detail, row);
        Intent next = awaitNextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static void handBack(MyDetailActivity detail, Activity sub) {
        // Robolectric matches the given intent against the ones the profile started to find the
        // request code. That only works because subScreen started the sub-screen from that same
        // intent.
        shadowOf(detail).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /**
     * GETs an image key the way the app's image loader does (?A&S&T[&objectID]); returns the status,
     * content type and bytes.
     */
    static Object[] getImage(String key, String token, String objectID) throws Exception {
        // Query order is A, S and T, with objectID appended only when one is given. The values go
        // in without URL encoding.
        String url = HttpMethodPublicConstants.getRequestUrlFromMap(key) + "?A=" + appId + "&S="
                + HttpUtils.encryption(secretKey, HttpUtils.getSystemTime()) + "&T=" + token
                + (objectID == null ? "" : "&objectID=" + objectID);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Holds the status code (boxed), the Content-Type header and the body bytes. The body
            // is read before the response closes.
            return new Object[] {r.code(), r.header("Content-Type"), r.body().bytes()};
        }
    }

    /** A small picture in the app's files, as the picture picker hands back. */
    static String picture(String name, int color) throws Exception {
        // A 40×30 bitmap in one solid colour, so pictures in different colours encode to different
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test public void editTheProfileFromTheMeTab() throws Exception {
        MyDetailActivity detail = openProfile();
        assertEquals("主任医师", text(detail, R.id.tv_my_detail_position));

        click(detail, R.id.rl_my_detail_set_gender);
        // The option tapped here sets the sex to 女, which is stored as F below.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_image).performClick();
        assertEquals("女", text(detail, R.id.tv_my_detail_select_gender));

        InputMyDetailActivity idNumber = subScreen(detail, R.id.rl_my_detail_input_papers_number, InputMyDetailActivity.class);
        assertEquals("身份证号", text(idNumber, R.id.tv_title_text));
        type(idNumber, R.id.et_input_content, "11010519800101123x");
        click(idNumber, R.id.tv_input_finish);
        handBack(detail, idNumber);

        click(detail, R.id.rl_my_detail_input_birthday);
        idle(0);
        // idle(0) lets the fragment transaction run, so the dialog can be found by its tag.
        SelectDatePickerDialog picker = (SelectDatePickerDialog) detail.getSupportFragmentManager().findFragmentByTag("SelectDatePickerDialog");
        // Confirming without turning the picker yields 1980-01-01 here.
        picker.getView().findViewById(R.id.suerBtn).performClick();
        assertEquals("1980-01-01", text(detail, R.id.tv_my_detail_input_birthday));

        PositionSelectListActivity title = subScreen(detail, R.id.rl_position, PositionSelectListActivity.class);
        click(title, R.id.tv_indications_doctor);
        handBack(detail, title);
        // The list shows 主治医生 after the tap and saves title V, and a later visit shows V as 主治医师.
        assertEquals("主治医生", text(detail, R.id.tv_my_detail_position));

        InputMyDetailActivity intro = subScreen(detail, R.id.ll_input_my_introduce, InputMyDetailActivity.class);
        type(intro, R.id.et_input_content, "擅长失眠、高血压的中医调理");
        click(intro, R.id.tv_input_finish);
        handBack(detail, intro);

        click(detail, R.id.img_my_detail_finish);
        awaitToast("信息修改成功。");
        assertTrue(detail.isFinishing());
        JsonObject d = doctor();
        assertEquals("F", d.get("sex").getAsString());
        assertEquals("11010519800101123x", d.get("idNumber").getAsString());
        assertEquals("1980-01-01", d.get("birthday").getAsString());
        assertEquals("V", d.get("title").getAsString());
        assertEquals("擅长失眠、高血压的中医调理", d.get("description").getAsString());

        // the Me tab's next visit brings the stored profile back
        MyDetailActivity again = openProfile();
        assertEquals("女", text(again, R.id.tv_my_detail_select_gender));
        assertEquals("主治医师", text(again, R.id.tv_my_detail_position));
        assertEquals("擅长失眠、高血压的中医调理", text(again, R.id.tv_my_introduce));
    }

    /**
     * A birthday of today and an ID number over 18 characters are refused and count as no change;
     * leaving after a real change (an ID number, a sex, a birthday) asks, and 确认 saves.
     */
    @Test public void refusedValuesAndSavingOnLeave() throws Exception {
        logIn("13800000001", "abc123");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The starting values are a birthday of today, ID 110105, sex M and title C, so edits can
        // be measured against them.
        MyDetailModel model = new Gson().fromJson("{\"birthday\":\"" + today + "\",\"idNumber\":\"110105\",\"sex\":\"M\",\"title\":\"C\"}",
                MyDetailModel.class);
        Bundle extras = new Bundle();
        extras.putSerializable("model", model);
        MyDetailActivity detail = start(MyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDetailActivity.class).putExtras(extras));

        click(detail, R.id.rl_my_detail_input_birthday);
        idle(0);
        ((SelectDatePickerDialog) detail.getSupportFragmentManager().findFragmentByTag("SelectDatePickerDialog"))
                .getView().findViewById(R.id.suerBtn).performClick();
        // Confirming the picker at today's date is refused.
        awaitToast("出生日期不能大于今天");

        InputMyDetailActivity idNumber = subScreen(detail, R.id.rl_my_detail_input_papers_number, InputMyDetailActivity.class);
        assertEquals("110105", text(idNumber, R.id.et_input_content));
        // This ID has 19 characters, one over the limit, so the screen keeps 110105.
        type(idNumber, R.id.et_input_content, "1101051980010112345");
        click(idNumber, R.id.tv_input_finish);
        handBack(detail, idNumber);
        awaitToast("身份证最多不能超过18位。");
        assertEquals("110105", text(detail, R.id.tv_my_detail_papers_number));
        // nothing changed: back leaves at once
        click(detail, R.id.rl_back);
        // Both refused edits count as no change, so leaving does not ask.
        assertTrue(detail.isFinishing());

        detail = start(MyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyDetailActivity.class).putExtras(extras));
        idNumber = subScreen(detail, R.id.rl_my_detail_input_papers_number, InputMyDetailActivity.class);
        // Exactly 18 characters is accepted and counts as a change.
        type(idNumber, R.id.et_input_content, "110105197001011234");
        click(idNumber, R.id.tv_input_finish);
        handBack(detail, idNumber);
        click(detail, R.id.rl_back);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the leave dialog is the one that saves here.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitToast("信息修改成功。");
        assertEquals("110105197001011234", doctor().get("idNumber").getAsString());

        // a new sex or birthday from the dialogs counts as a change too
        detail = start(MyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyDetailActivity.class).putExtras(extras));
        click(detail, R.id.rl_my_detail_set_gender);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_image).performClick();
        click(detail, R.id.rl_back);
        // Still open, because the dialog is asking instead of letting the screen leave.
        assertFalse(detail.isFinishing());
        detail = start(MyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyDetailActivity.class).putExtras(extras));
        click(detail, R.id.rl_my_detail_input_birthday);
        idle(0);
        SelectDatePickerDialog picker = (SelectDatePickerDialog) detail.getSupportFragmentManager().findFragmentByTag("SelectDatePickerDialog");
        // 1980-01-01 differs from the model's birthday of today, so confirming it counts as a
        // change.
        picker.setDate("1980-01-01");
        picker.getView().findViewById(R.id.suerBtn).performClick();
        click(detail, R.id.rl_back);
        assertFalse(detail.isFinishing());
    }

    /** An introduction stored over the 1500-character limit opens cut to it, so typing in it keeps to the limit. */
    @Test public void longIntroductionKeepsToTheLimit() throws Exception {
        logIn("13800000001", "abc123");
        // 1600 characters are stored, and the screen opens cut to 1500. Inserting one more at
        // index 10 still leaves 1500, so the limit holds after an edit as well.
        char[] words = new char[1600];
        Arrays.fill(words, '医');
        Bundle extras = new Bundle();
        extras.putSerializable("model", new Gson().fromJson("{\"description\":\"" + new String(words) + "\"}", MyDetailModel.class));
        MyDetailActivity detail = start(MyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDetailActivity.class).putExtras(extras));
        InputMyDetailActivity intro = subScreen(detail, R.id.ll_input_my_introduce, InputMyDetailActivity.class);
        EditText field = intro.findViewById(R.id.et_input_content);
        field.setSelection(10);
        field.getText().insert(10, "中");
        assertEquals(1500, field.getText().length());
    }

    /**
     * Wraps getImage for await: any failure becomes an AssertionError, and the result says whether
     * the served head differs from the given bytes.
     */
    private static boolean doctorHeadChanged(String token, byte[] before) {
        try {
            return !Arrays.equals(before, (byte[]) getImage("GET_DOCTOR_HEAD_24", token, null)[2]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test public void photoAndCertificatesAreUploadedAndServed() throws Exception {
        MyDetailActivity detail = openProfile();
        String token = UserInfo.getInstance().getToken();

        click(detail, R.id.rl_my_detail_set_head);
        Intent pick = awaitNextStarted();
        assertEquals(SelectImgCanPhotographActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for a single picture.
        assertEquals(1, pick.getIntExtra("maxNum", 0));
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("head.png", Color.RED));
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultDate", chosen));
        // Read before the upload's toast is awaited, so this still holds the head shown before the
        // upload.
        Drawable noHead = ((ImageView) detail.findViewById(R.id.civ_my_head)).getDrawable();
        awaitToast("更新用户头像成功。");
        // the screen draws the uploaded picture in place of the default head
        assertNotSame(noHead, ((ImageView) detail.findViewById(R.id.civ_my_head)).getDrawable());
        // The upload is stored as a positive picture id in headIcon.
        long head = doctor().get("headIcon").getAsLong();
        assertTrue(head > 0);
        Object[] image = getImage("GET_PHOTO_THUMILE_35", token, String.valueOf(head));
        assertEquals(200, image[0]);
        assertEquals("image/png", image[1]);
        // the Me tab's avatar is the same picture, found by the token alone
        Object[] own = getImage("GET_DOCTOR_HEAD_24", token, null);
        // The thumbnail fetched by id and the head fetched by token alone must be the same bytes.
        assertTrue(Arrays.equals((byte[]) image[2], (byte[]) own[2]));

        // a new photo replaces the picture behind the same objectID, which the screen redraws
        click(detail, R.id.rl_my_detail_set_head);
        pick = awaitNextStarted();
        chosen.set(0, picture("head2.png", Color.GREEN));
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultDate", chosen));
        // Green encodes to bytes that differ from the red picture's, so the change can be awaited.
        // The id itself must stay the same.
        await(() -> doctorHeadChanged(token, (byte[]) own[2]));
        assertEquals(head, doctor().get("headIcon").getAsLong());

        // the education certificate's type is sent with its trailing space
        click(detail, R.id.rl_doctor_education_certificate);
        pick = awaitNextStarted();
        chosen.set(0, picture("diploma.png", Color.BLUE));
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultDate", chosen));
        awaitToast("更新学历证书成功。");
        // The certificate id is stored as a string.
        String diploma = doctor().get("doctorCertificate").getAsString();
        assertEquals(200, getImage("GET_PHOTO_YIMG_36", token, diploma)[0]);

        click(detail, R.id.rl_doctor_position_certificate);
        pick = awaitNextStarted();
        // The same picture file is sent again, yet it gets a new id that is larger than the
        // diploma's.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultDate", chosen));
        awaitToast("更新职称证书成功。");
        assertTrue(doctor().get("dqc1").getAsLong() > Long.parseLong(diploma));
        // an upload never takes the id of one of the data file's pictures (70003..70007)
        assertTrue(doctor().get("dqc1").getAsLong() > 70007);

        // 999 matches no stored picture, so the server answers 404.
        assertEquals(404, getImage("GET_PHOTO_THUMILE_35", token, "999")[0]);
    }
}
