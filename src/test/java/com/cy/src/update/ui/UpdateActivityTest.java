/*
 * Tests UpdateActivity's confirm, download and install flow with a local HTTP server and a
 * temporary target file. setUp registers the DownloadService binder so the activity's bindService
 * connects under Robolectric; start launches the activity from the intent
 * UpdateActivity.startActivity builds, and the tests press a dialog button, then wait for the
 * activity to finish before checking the toast, the progress dialog, the written file and any
 * installer intent.
 */
package com.cy.src.update.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cy.lib.download.DownloadService;
import com.cy.src.update.LocalServer;
import com.cy.src.update.MainThread;
import com.cy.src.update.download.Config;
import com.cy.src.update.parser.DefaultXmlInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private LocalServer mServer;
    private Application mApplication;
    private File mTarget;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalServer();
        // Each test downloads into its own temporary folder, which the rule deletes afterwards, so
        // one test's file never reaches another.
        mTarget = new File(mFolder.getRoot(), "update.apk");
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).setComponentNameAndServiceForBindService(
                new ComponentName(mApplication, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** 像 UpdateTask 那样启动 UpdateActivity */
    private ActivityController<UpdateActivity> start(String androidurl) {
        Config config = new Config();
        config.setLocalDownloadFile(mTarget);
        DefaultXmlInfo info = new DefaultXmlInfo();
        info.setAndroidcontent("修复了一些问题");
        info.setAndroidurl(androidurl);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startActivity only records the intent on the host's shadow; it is replayed into a real
        // UpdateActivity so the test holds a controller for later lifecycle steps such as destroy.
        UpdateActivity.startActivity(host, config, info);
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // Runs anything the activity posted to the main looper during setup, so the dialog state
        // is settled before a test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateDownloadsThenStartsInstaller() throws Exception {
        // 构建时 aapt 打出的本应用安装包
        byte[] apk = Files.readAllBytes(new File("target", "update.apk").toPath());
        UpdateActivity activity = start(mServer.serve("/app.apk", apk)).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        // Finishing marks the end of the download, so the progress dialog, the file and the intent
        // are checked only after it.
        MainThread.idleUntil(finishing(activity));

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载更新", shadowOf(progress).getTitle().toString());
        // The bar must read 100 and be dismissed once the download has completed.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // Byte-for-byte equality shows the whole body was written to the configured local file.
        assertArrayEquals(apk, Files.readAllBytes(mTarget.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer intent must view the local file as a package archive, with
        // FLAG_ACTIVITY_NEW_TASK set among its flags.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(mTarget), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void downloadThatIsNotThisAppIsNotInstalled() throws Exception {
        // A fixed seed gives the same 100000 non-package bytes on each run; the download succeeds,
        // but installing must be refused with the install-error toast and no intent.
        byte[] other = new byte[100000];
        new Random(1).nextBytes(other);
        UpdateActivity activity = start(mServer.serve("/app.apk", other)).get();
        click(DialogInterface.BUTTON_POSITIVE);
        MainThread.idleUntil(finishing(activity));

        assertEquals("安装出错", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedDownloadToastsAndFinishes() throws Exception {
        // Nothing is registered at /missing.apk, so the download gets a 404 and must end in the
        // download-error toast with the progress dialog dismissed.
        UpdateActivity activity = start(mServer.url("/missing.apk")).get();
        click(DialogInterface.BUTTON_POSITIVE);
        MainThread.idleUntil(finishing(activity));

        assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelFinishesAndLeavingStopsService() {
        ActivityController<UpdateActivity> controller = start(mServer.url("/app.apk"));
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancel must finish the activity at once, with no looper wait, since nothing is
        // downloaded.
        assertTrue(controller.get().isFinishing());

        controller.destroy();
        // The activity itself is the ServiceConnection, so destroying it must unbind it and also
        // stop DownloadService.
        assertTrue(shadowOf(mApplication).getUnboundServiceConnections().contains(controller.get()));
        assertEquals(DownloadService.class.getName(),
                shadowOf(mApplication).getNextStoppedService().getComponent().getClassName());
    }
}
