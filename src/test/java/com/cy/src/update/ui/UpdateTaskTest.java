/*
 * Tests UpdateTask's version check against update XML served locally. A newer androidversion must
 * start UpdateActivity carrying the parsed info and the config; the same version must call
 * versionIsLast, with a toast unless silent; bad URLs must be rejected at once; failed requests
 * must only close the progress dialog. mVersionIsLast counts listener calls so each test can check
 * how often versionIsLast fired.
 */
package com.cy.src.update.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.cy.src.update.LocalServer;
import com.cy.src.update.MainThread;
import com.cy.src.update.download.Config;
import com.cy.src.update.parser.DefaultXmlInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {

    private LocalServer mServer;
    private Activity mActivity;
    private int mVersionIsLast;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalServer();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** 服务器上的 androidversion 为 version 的更新 xml，清单中本应用的 versionCode 为 1 */
    private String serveXml(int version) {
        // Only androidversion decides the outcome: against versionCode 1, serveXml(2) offers an
        // update and serveXml(1) means up to date. androidurl points at /app.apk, which is never
        // registered, because these tests stop before any download.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                + "<androidversion>" + version + "</androidversion>\n"
                + "<updatedate>2026-12-01</updatedate>\n"
                + "<version>1." + version + "</version>\n"
                + "<size>2M</size>\n"
                + "<androidcontent>修复了一些问题</androidcontent>\n"
                + "<androidurl>" + mServer.url("/app.apk") + "</androidurl>\n"
                + "<isUpdate>0</isUpdate>\n"
                + "</update>\n";
        return mServer.serve("/update.xml", xml.getBytes());
    }

    private UpdateTask task(String url, boolean silence) {
        Config config = new Config();
        config.setUpdateUrl(url);
        // In silent mode no dialog or toast is expected, as
        // silentSameVersionShowsNothingButTellsListener checks.
        config.setSilenceUpdate(silence);
        return new UpdateTask(mActivity, config, new UpdateTask.OnUpdateListener() {
            @Override
            public void versionIsLast() {
                mVersionIsLast++;
            }
        });
    }

    private Callable<Boolean> dismissed(final ProgressDialog dialog) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        };
    }

    @Test
    public void newerVersionStartsUpdateActivityWithParsedInfo() throws Exception {
        String url = serveXml(2);
        task(url, false).startRequest();

        // The progress dialog must already be showing right after startRequest, before any
        // main-looper pass.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在玩命请求，请稍后...", shadowOf(dialog).getMessage().toString());
        MainThread.idleUntil(dismissed(dialog));

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        Config config = intent.getParcelableExtra("config");
        // The Config travels through the intent as a Parcelable, so its URL must survive the round
        // trip.
        assertEquals(url, config.getUpdateUrl());
        DefaultXmlInfo info = intent.getParcelableExtra("xmlInfo");
        assertEquals("2", info.getAndroidversion());
        assertEquals("修复了一些问题", info.getAndroidcontent());
        assertEquals(mServer.url("/app.apk"), info.getAndroidurl());
        assertEquals(0, mVersionIsLast);
    }

    @Test
    public void sameVersionToastsAndTellsListener() throws Exception {
        task(serveXml(1), false).startRequest();
        MainThread.idleUntil(dismissed((ProgressDialog) ShadowDialog.getLatestDialog()));

        assertEquals("您使用的是最新版本，无需更新。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mVersionIsLast);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void silentSameVersionShowsNothingButTellsListener() throws Exception {
        task(serveXml(1), true).startRequest();
        // With no dialog to watch in silent mode, the wait is on the listener count instead.
        MainThread.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mVersionIsLast == 1;
            }
        });

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void invalidUrlIsRefused() {
        // Both the empty string and a non-HTTP scheme must throw synchronously from startRequest,
        // before any dialog or request.
        for (String url : new String[]{"", "ftp://127.0.0.1/update.xml"}) {
            try {
                task(url, false).startRequest();
                fail(url);
            } catch (IllegalArgumentException e) {
                assertEquals("url 不合法", e.getMessage());
            }
        }
    }

    @Test
    public void networkErrorRemovesProgressDialog() throws Exception {
        // The first URL points at a stopped server, so connecting fails; the second is on a fresh
        // server with nothing registered, so it gets a 404. Both are network errors that must only
        // dismiss the dialog.
        String unreachable = serveXml(2);
        mServer.stop();
        mServer = new LocalServer();
        String notFound = mServer.url("/update.xml");
        for (String url : new String[]{unreachable, notFound}) {
            task(url, false).startRequest();
            MainThread.idleUntil(dismissed((ProgressDialog) ShadowDialog.getLatestDialog()));
        }

        // No activity start, toast or listener call may follow either failed request.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, mVersionIsLast);
    }
}
