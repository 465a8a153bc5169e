package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evralio.doctorpublic.activity.DoctorAutographDetailActivity;
import com.evralio.doctorpublic.activity.EditDoctorAutographActivity;
import com.evralio.doctorpublic.activity.MyDetailActivity;
import com.evralio.doctorpublic.activity.UploadDoctorAutographActivity;
import com.evralio.doctorpublic.bean.UserInfo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J34: the signature drawn on the pad is uploaded, becomes the doctor's sign and is shown afterwards. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pad's strokes are drawn into real pixels, as on a device
public class SignatureTest extends AppTestBase {

    private static void touch(View pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        pad.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Draws one stroke on the editor's pad and confirms; returns the upload screen it opens. */
    private static UploadDoctorAutographActivity drawAndConfirm(EditDoctorAutographActivity editor) throws InterruptedException {
        View pad = editor.findViewById(R.id.mAutographView);
        touch(pad, MotionEvent.ACTION_DOWN, 40, 40);
        touch(pad, MotionEvent.ACTION_MOVE, 90, 60);
        touch(pad, MotionEvent.ACTION_UP, 150, 70);
        click(editor, R.id.mSuerButton);
        Intent next = awaitNextStarted();
        assertEquals(UploadDoctorAutographActivity.class.getName(), next.getComponent().getClassName());
        return start(UploadDoctorAutographActivity.class, next);
    }

    @Test public void drawUploadAndView() throws Exception {
        MyDetailActivity detail = ProfileTest.openProfile();
        String token = UserInfo.getInstance().getToken();
        // no signature yet: the row opens the pad
        click(detail, R.id.mEditAutographLayout);
        Intent next = awaitNextStarted();
        assertEquals(EditDoctorAutographActivity.class.getName(), next.getComponent().getClassName());
        EditDoctorAutographActivity editor = start(EditDoctorAutographActivity.class, next);
        click(editor, R.id.mSuerButton); // nothing drawn yet
        awaitToast("请先设置签名。");
        UploadDoctorAutographActivity upload = drawAndConfirm(editor);

        click(upload, R.id.rightBtn);
        awaitToast("操作成功。");
        next = awaitNextStarted();
        assertEquals(DoctorAutographDetailActivity.class.getName(), next.getComponent().getClassName());
        long sign = ProfileTest.doctor().get("sign").getAsLong();
        assertTrue(sign > 0);
        assertEquals(sign, UserInfo.getInstance().getSign());
        Object[] image = ProfileTest.getImage("GET_PHOTO_THUMILE_35", token, String.valueOf(sign));
        assertEquals(200, image[0]);
        assertEquals("image/png", image[1]);

        // with a signature the row shows it; tapping it opens the pad again
        click(detail, R.id.mEditAutographLayout);
        next = awaitNextStarted();
        assertEquals(DoctorAutographDetailActivity.class.getName(), next.getComponent().getClassName());
        DoctorAutographDetailActivity shown = start(DoctorAutographDetailActivity.class, next);
        click(shown, R.id.mAutographView);
        assertEquals(EditDoctorAutographActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    /** An upload that fails (the server can't be reached) closes the loading dialog, so the user can try again. */
    @Test public void failedUploadLetsTheUserRetry() throws Exception {
        logIn("13800000001", "abc123");
        UploadDoctorAutographActivity upload = drawAndConfirm(start(EditDoctorAutographActivity.class));
        DemoDoctorApplication.applySetting("http://127.0.0.1:1", appId, secretKey);
        click(upload, R.id.rightBtn);
        awaitToast("操作失败：请求错误，请稍后重试。");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
