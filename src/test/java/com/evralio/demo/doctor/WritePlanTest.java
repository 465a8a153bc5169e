/*
 * Drives PrescriptionDetailActivity, the plan screen for one order and member, through typing,
 * dictation, the herb and medicine input screens and submitting. It then checks both the UI and
 * the plans the server stored. Each input screen is started from the intent the plan screen asked
 * for: input keeps that intent in request, and returnResult passes the finished screen's result
 * back with it, so the two must be called in that order for each screen. Other tests cover a plan
 * another doctor posted for the same order, a draft that outlives a destroyed screen, importing
 * the member's latest plan, and each way a submit is refused.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.demo.doctor.activity.PrescriptionDetailActivity;
import com.evralio.doctorpublic.activity.EditDoctorAutographActivity;
import com.evralio.doctorpublic.activity.InputGalenicalActivity;
import com.evralio.doctorpublic.activity.InputMedicineActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J29: write a visit's plan (fields, herb and medicine tables, dictation, drafts, import) and submit it. */
public class WritePlanTest extends AppTestBase {

    /** The plan screen as the home page's "plan" button opens it for an order of a member. */
    private static Intent planIntent(long orderID, String memberId) {
        // orderID goes in as a long extra and memberId as a String, matching the two values each
        // test passes for one booking.
        return new Intent(RuntimeEnvironment.getApplication(), PrescriptionDetailActivity.class)
                .putExtra("orderID", orderID).putExtra("memberId", memberId);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view of that type in the tree. */
    private static <V extends View> V find(View root, Class<V> type) {
        // The search is depth first, root before its children, and it returns null when no view of
        // the type exists in the tree.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Says the text into the dictation dialog that the click opened. */
    private static void dictate(String words) {
        // The latest dialog is taken as the dictation one. Its first EditText gets the words, its
        // first Button is clicked, and idle(0) runs whatever the click posted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), EditText.class).setText(words);
        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        idle(0);
    }

    /**
     * Set by input and read by returnResult, so the result is delivered against the same intent
     * the plan screen started.
     */
    private Intent request;

    /** Starts the input screen that the plan screen asked for. */
    private <A extends Activity> A input(Class<A> type) throws Exception {
        // The plan screen's click must already have started this activity; the intent is kept for
        // returnResult.
        request = awaitNextStarted();
        assertEquals(type.getName(), request.getComponent().getClassName());
        return start(type, request);
    }

    /** Hands the closed input screen's result back to the plan screen. */
    private void returnResult(Activity plan, Activity input) {
        // The input screen must have finished itself through its commit button before its result
        // code and data are delivered to the plan screen.
        assertTrue(input.isFinishing());
        shadowOf(plan).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test public void writeAndSubmitEndsTheVisit() throws Exception {
        logIn("13800000001", "abc123");
        // A sign of 1 counts as having a signature, so the screen does not send the user to the
        // signature pad (submitRefusals uses 0 for the other case).
        UserInfo.getInstance().setSign(1); // the doctor has a signature
        PrescriptionDetailActivity plan = start(PrescriptionDetailActivity.class, planIntent(31003L, "20001"));
        // The order's disease description, loaded from the server, shows the screen has its data
        // before the fields are typed.
        await(() -> text(plan, R.id.tv_disease_describe).equals("高血压十余年，近来头晕"));

        type(plan, R.id.et_main_tell_content, "入睡困难半年");
        type(plan, R.id.et_diagnosis_content, "不寐（心脾两虚）");
        type(plan, R.id.et_diet_intervene, "晚餐清淡");
        type(plan, R.id.et_exercise_intervene, "睡前泡脚");
        click(plan, R.id.recognizerBtn);
        // The dictated words come back as remarks with the numbers turned into digits and a g
        // unit, and one herb gets an added note.
        dictate("酸枣仁三十龙骨十五");
        assertEquals("酸枣仁 30g 龙骨(先煎) 15g", text(plan, R.id.tv_input_remarks));

        click(plan, R.id.tv_input_galenical);
        InputGalenicalActivity herbs = input(InputGalenicalActivity.class);
        type(herbs, R.id.et_input_galenical_name, "当归");
        type(herbs, R.id.et_input_galenical_count, "10");
        click(herbs, R.id.tv_galenical_commit);
        returnResult(plan, herbs);
        // The herb entry comes back as name, count and 克, followed by two trailing spaces.
        assertEquals("当归10克  ", text(plan, R.id.tv_input_galenical));

        click(plan, R.id.tv_click_input_medicine);
        InputMedicineActivity medicines = input(InputMedicineActivity.class);
        type(medicines, R.id.et_input_name, "归脾丸");
        type(medicines, R.id.et_input_count, "2盒");
        type(medicines, R.id.et_input_usage, "每日两次");
        // a touch on the usage adds a row; its name and count are filled, its usage left empty
        medicines.findViewById(R.id.et_input_usage).requestFocus();
        LinearLayout rows = medicines.findViewById(R.id.ll_medicine_detail_table);
        LinearLayout added = (LinearLayout) rows.getChildAt(rows.getChildCount() - 2);
        ((TextView) added.getChildAt(0)).setText("逍遥丸");
        ((TextView) added.getChildAt(2)).setText("1盒");
        click(medicines, R.id.tv_medicine_commit);
        returnResult(plan, medicines);
        LinearLayout table = plan.findViewById(R.id.ll_medicine_detail_table);
        assertEquals(View.VISIBLE, table.getVisibility());
        // In the plan's table, the first medicine is the third child from the end and the added
        // one is the last. Child 0 of a row holds the name and child 4 holds the usage.
        LinearLayout medicineRow = (LinearLayout) table.getChildAt(table.getChildCount() - 3);
        assertEquals("归脾丸", ((TextView) medicineRow.getChildAt(0)).getText().toString());
        assertEquals("每日两次", ((TextView) medicineRow.getChildAt(4)).getText().toString());
        LinearLayout addedRow = (LinearLayout) table.getChildAt(table.getChildCount() - 1);
        assertEquals("逍遥丸", ((TextView) addedRow.getChildAt(0)).getText().toString());
        // the table opened again holds the new list alone
        click(plan, R.id.ll_medicine_detail_table);
        medicines = input(InputMedicineActivity.class);
        type(medicines, R.id.et_input_name, "逍遥丸");
        click(medicines, R.id.tv_medicine_commit);
        returnResult(plan, medicines);
        assertEquals(2, table.getChildCount()); // a divider and one row
        assertEquals("逍遥丸", ((TextView) ((LinearLayout) table.getChildAt(1)).getChildAt(0)).getText().toString());

        // stop_clinic submits the plan; on success the toast appears and the screen finishes.
        click(plan, R.id.stop_clinic);
        awaitToast("成功结束会诊。");
        assertTrue(plan.isFinishing());
        // The saved plan is looked up in the server's stored state under stores, plans and the key
        // 10001, matched by orderID 31003. If nothing matches, saved stays null.
        JsonObject mine = stored().getAsJsonObject("stores").getAsJsonObject("plans").getAsJsonObject("10001");
        JsonObject saved = null;
        for (com.google.gson.JsonElement e : mine.getAsJsonArray("plans")) {
            if ("31003".equals(e.getAsJsonObject().get("orderID").getAsString())) saved = e.getAsJsonObject();
        }
        assertEquals("入睡困难半年", saved.get("detail").getAsString());
        assertEquals("不寐（心脾两虚）", saved.get("diagnosis").getAsString());
        assertEquals("晚餐清淡", saved.get("dietary").getAsString());
        assertEquals("睡前泡脚", saved.get("sports").getAsString());
        assertEquals("酸枣仁 30g 龙骨(先煎) 15g", saved.get("note").getAsString());

        // opened again, the order's plan comes from the server and the drafts are gone
        PrescriptionDetailActivity again = start(PrescriptionDetailActivity.class, planIntent(31003L, "20001"));
        // Reopened after the submit, the detail field shows the submitted text loaded from the
        // server, not a draft.
        await(() -> text(again, R.id.et_main_tell_content).equals("入睡困难半年"));
    }

    /** Another doctor's plan on the booking stays theirs: this doctor starts from an empty plan and saves their own. */
    @Test public void eachDoctorWritesTheirOwnPlan() throws Exception {
        // A second doctor registers by requesting an SMS code, reading it back from the stored
        // state and posting the register request. The data field of the reply is the token used to
        // post a plan for order 31002.
        postForm("GET_CODE_FOR_ZHUCE_6", null, "tel", "13800000002");
        String code = stored().getAsJsonObject("smsCodes").getAsJsonObject("13800000002").get("code").getAsString();
        String other = JsonParser.parseString(post("DOCTOR_REGISTER_7", null,
                "{\"tel\":\"13800000002\",\"password\":\"abc123\",\"code\":\"" + code + "\"}"))
                .getAsJsonObject().get("data").getAsString();
        PlansTest.postPlan(other, "{\"orderID\":\"31002\",\"detail\":\"头晕\",\"diagnosis\":\"眩晕\",\"note\":\"天麻10g\"}");

        logIn("13800000001", "abc123");
        UserInfo.getInstance().setSign(1);
        // Order 31002 opens with an empty diagnosis for this doctor, even though the other
        // doctor's plan exists for it.
        PrescriptionDetailActivity plan = start(PrescriptionDetailActivity.class, planIntent(31002L, "20002"));
        await(() -> text(plan, R.id.tv_disease_describe).length() > 0);
        assertEquals("", text(plan, R.id.et_diagnosis_content));
        type(plan, R.id.et_main_tell_content, "失眠");
        type(plan, R.id.et_diagnosis_content, "不寐");
        type(plan, R.id.tv_input_remarks, "酸枣仁15g");
        click(plan, R.id.stop_clinic);
        awaitToast("成功结束会诊。");
    }

    /** A draft lasts until the screen comes back; import fills in the member's latest plan. */
    @Test public void draftKeptAndLastPlanImported() throws Exception {
        logIn("13800000001", "abc123");
        // The screen is built through a controller so it can be paused, stopped and destroyed,
        // leaving the typed draft behind.
        ActivityController<PrescriptionDetailActivity> first =
                Robolectric.buildActivity(PrescriptionDetailActivity.class, planIntent(30001L, "20002")).setup();
        await(() -> text(first.get(), R.id.tv_disease_describe).length() > 0);
        type(first.get(), R.id.et_main_tell_content, "口渴乏力");
        first.pause().stop().destroy();

        PrescriptionDetailActivity plan = start(PrescriptionDetailActivity.class, planIntent(30001L, "20002"));
        // The draft is already in the field right after start and is still there once the order's
        // data loads, so loading does not overwrite it.
        assertEquals("口渴乏力", text(plan, R.id.et_main_tell_content));
        await(() -> text(plan, R.id.tv_disease_describe).length() > 0);
        assertEquals("口渴乏力", text(plan, R.id.et_main_tell_content));

        // tv_prescription_commit imports the member's latest plan, which also replaces the draft
        // in the detail field.
        click(plan, R.id.tv_prescription_commit);
        await(() -> text(plan, R.id.et_diagnosis_content).equals("消渴（气阴两虚）"));
        assertEquals("口干多饮两月", text(plan, R.id.et_main_tell_content));
        assertEquals("黄芪30g 山药15g 麦冬10g", text(plan, R.id.tv_input_remarks));
    }

    /** Submit is refused without a signature, without the required fields, and for an order the server doesn't know (the page stays usable). */
    @Test public void submitRefusals() throws Exception {
        logIn("13800000001", "abc123");
        UserInfo.getInstance().setSign(0);
        // With sign 0, opening the plan already starts EditDoctorAutographActivity, and clicking
        // submit shows the signature toast and starts it again.
        PrescriptionDetailActivity plan = start(PrescriptionDetailActivity.class, planIntent(30001L, "20002"));
        assertEquals(EditDoctorAutographActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
        click(plan, R.id.stop_clinic);
        assertEquals("请先设置您的签名。", ShadowToast.getTextOfLatestToast());
        assertEquals(EditDoctorAutographActivity.class.getName(), awaitNextStarted().getComponent().getClassName());

        UserInfo.getInstance().setSign(1);
        // Order 39999 is unknown to the server, so an error toast appears, but the screen stays
        // open for typing.
        PrescriptionDetailActivity unknown = start(PrescriptionDetailActivity.class, planIntent(39999L, "20002"));
        awaitToast("操作失败：没有这个预约");
        type(unknown, R.id.et_main_tell_content, "头痛");
        click(unknown, R.id.stop_clinic);
        // Required fields are checked in a fixed order: detail, then diagnosis, then remarks. Each
        // click names only the first one that is still missing.
        assertEquals("请先填写末次线下诊断。", ShadowToast.getTextOfLatestToast());
        type(unknown, R.id.et_diagnosis_content, "头风");
        click(unknown, R.id.stop_clinic);
        assertEquals("请先填写健康咨询方案。", ShadowToast.getTextOfLatestToast());
        type(unknown, R.id.tv_input_remarks, "川芎10g");
        click(unknown, R.id.stop_clinic);
        // With every field filled, the request reaches the server, which refuses it with code
        // 99009. The screen stays open and the loading dialog is dismissed.
        awaitToast("操作失败。CODE:99009");
        assertFalse(unknown.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
    }
}
