/*
 * Drives the settings screen through the AppTestBase helpers: each test logs in, starts
 * SettingActivity, clicks a row and then checks what the app shows or which activity it starts
 * next. The version check compares the installed "1.0" with the newestVersion setting placed on
 * the server before the click. A newer value leads to an AlertDialog whose negative button opens a
 * download, while an equal or empty value leads only to a toast. For the agreement row, the
 * started intent is handed back to start so that UserAgreementActivity runs with the extras the
 * row gave it.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.activity.SettingActivity;
import com.evralio.doctorpublic.activity.UserAgreementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J36: the settings' version check against the newest version the server's setting names; the user agreement. */
public class SettingsTest extends AppTestBase {

    /**
     * The server settings are put in place before the screen starts, and the version shown must be
     * the installed 1.0, so 1.1 is the newer one.
     */
    @Test public void newerVersionOffersTheDownload() throws Exception {
        logIn("13800000001", "abc123");
        server.setting("newestVersion", "1.1");
        server.setting("newestVersionDescription", "新增电子签名");
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_setting_activity_version_show)).getText().toString());

        click(settings, R.id.rl_setting_activity_version_updating);
        // The dialog appears only after the check's reply comes back, so the test polls for it
        // rather than reading the latest dialog right after the click.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("1.1") && message.contains("新增电子签名"));
        // In this dialog the negative button is the one that starts the download.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent download = awaitNextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The intent's data must equal the URL that HttpMethodPublicConstants maps for APK_URL_71,
        // so the test follows that mapping rather than a fixed address.
        assertEquals(HttpMethodPublicConstants.getRequestUrlFromMap("APK_URL_71"), download.getDataString());
    }

    /** The installed version, or no newest version named at all, is reported as up to date. */
    @Test public void sameOrNoVersionIsUpToDate() throws Exception {
        logIn("13800000001", "abc123");
        SettingActivity settings = start(SettingActivity.class);
        server.setting("newestVersion", "1.0");
        click(settings, R.id.rl_setting_activity_version_updating);
        awaitToast("当前版本为最新版本。");

        // Resetting the toasts means the second awaitToast can only be satisfied by the toast from
        // the second click.
        ShadowToast.reset();
        // An empty newestVersion is also reported as up to date, and afterwards the latest dialog
        // must not be an AlertDialog.
        server.setting("newestVersion", "");
        click(settings, R.id.rl_setting_activity_version_updating);
        awaitToast("当前版本为最新版本。");
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog));
    }

    @Test public void userAgreementOpensFromSettings() throws Exception {
        logIn("13800000001", "abc123");
        SettingActivity settings = start(SettingActivity.class);
        // The agreement opens from this row; its intent's target is checked before the activity is
        // started with that intent.
        click(settings, R.id.rl_setting_activity_kangsheng_evaluate);
        Intent next = awaitNextStarted();
        assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());
        UserAgreementActivity agreement = start(UserAgreementActivity.class, next);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.tv_title_text)).getText().toString());
        WebView page = agreement.findViewById(R.id.wv_user_agreement_content_text);
        // Only the end of the loaded path is checked, so the host the WebView loads from may vary.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/User_Agreement/doctor.html"));
    }
}
