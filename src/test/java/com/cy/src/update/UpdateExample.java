/*
 * Drives the update flow once against whatever server update.url names, printing what it sees
 * instead of asserting. It registers the download binder, runs UpdateTask from a plain host
 * activity and waits for the request dialog to close; only if an activity was started does it open
 * UpdateActivity, press the positive button, wait for it to finish and print the downloaded file
 * and the install intent.
 */
package com.cy.src.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.cy.lib.download.DownloadService;
import com.cy.src.update.download.Config;
import com.cy.src.update.ui.UpdateActivity;
import com.cy.src.update.ui.UpdateTask;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 示例：在 Robolectric 中扮演宿主应用，检查更新，有新版本时按下“更新”
 * <p>
 * mvn test -Dtest=UpdateExample -Dupdate.url=http://127.0.0.1:8000/update.xml
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateExample {

    @Test
    public void checkForUpdate() throws Exception {
        // Android 绑定服务时交出的 binder
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric does not start services on bindService by itself; this registration makes a
        // later bindService for DownloadService receive this binder, which the download step
        // needs.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));

        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Config config = new Config();
        config.setUpdateUrl(System.getProperty("update.url"));
        // The download is written under target so it can be inspected after the run.
        config.setLocalDownloadFile(new File("target", "update-download.apk").getAbsoluteFile());
        new UpdateTask(host, config, new UpdateTask.OnUpdateListener() {
            @Override
            public void versionIsLast() {
                System.out.println("versionIsLast()");
            }
        }).startRequest();
        // The dialog is captured before waiting because a later dialog would replace the latest
        // one; its closing marks the end of the request.
        final Dialog request = ShadowDialog.getLatestDialog();
        System.out.println("请求中: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        MainThread.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !request.isShowing();
            }
        });
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        // No started activity means no update was offered or the request failed, as UpdateTaskTest
        // checks, so the example stops after printing the toast.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            return;
        }
        final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("对话框: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        // The positive button starts the download; the activity finishes once it completes or
        // fails, which the wait below relies on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainThread.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("下载文件: " + config.getLocalDownloadFile() + " (" + config.getLocalDownloadFile().length() + " 字节)");
        // null here means no installer was started, which UpdateActivityTest expects after a
        // failed download or a file that is not an installable package.
        Intent install = shadowOf(activity).getNextStartedActivity();
        System.out.println("安装: " + install + (install == null ? "" : " " + install.getData()));
    }
}
