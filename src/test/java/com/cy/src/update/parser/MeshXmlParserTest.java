/*
 * Tests MeshXmlParser against a local server. One test serves XML with two parent blocks and
 * checks that only the named parent's children are read and reach UpdateActivity through
 * UpdateTask; the other asks for a path with nothing registered and expects the parser's
 * network-error callback. Each test gets a fresh server, stopped afterwards.
 */
package com.cy.src.update.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cy.src.update.LocalServer;
import com.cy.src.update.MainThread;
import com.cy.src.update.download.Config;
import com.cy.src.update.ui.UpdateActivity;
import com.cy.src.update.ui.UpdateTask;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeshXmlParserTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void readsOnlyParentElementAndStartsUpdateActivity() throws Exception {
        // The ios block comes first and holds different values plus a size, so reading the wrong
        // parent or the first match would yield 9, ios, the .ipa URL or 9M; the android block has
        // no size, hence the null expected below.
        String xml = "<update>"
                + "<ios><androidversion>9</androidversion><androidcontent>ios</androidcontent>"
                + "<androidurl>http://ios.invalid/app.ipa</androidurl><size>9M</size></ios>"
                + "<android><androidversion>2</androidversion><androidcontent>android</androidcontent>"
                + "<androidurl>http://android.invalid/app.apk</androidurl></android>"
                + "</update>";
        String url = mServer.serve("/update.xml", xml.getBytes());
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config config = new Config();
        config.setUpdateUrl(url);

        new UpdateTask(activity, config).startRequest(new MeshXmlParser(url, "android", null));
        MainThread.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below still returns it
                // after the wait.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        DefaultXmlInfo info = intent.getParcelableExtra("xmlInfo");
        assertEquals("2", info.getAndroidversion());
        assertEquals("android", info.getAndroidcontent());
        assertEquals("http://android.invalid/app.apk", info.getAndroidurl());
        assertNull(info.getSize());
    }

    @Test
    public void failingServerTakesNetworkErrorPath() throws Exception {
        final CountDownLatch networkError = new CountDownLatch(1);
        // Nothing is registered for /update.xml, so the server answers 404, and the parser must
        // take onNetworkError rather than result.
        new MeshXmlParser(mServer.url("/update.xml"), "android",
                new DefaultXmlParser.OnDefaultXmlParserListener() {
                    @Override
                    public void result(DefaultXmlInfo info) {
                    }

                    @Override
                    public void onNetworkError() {
                        networkError.countDown();
                    }
                }).start();

        // The main looper is not idled while waiting; if no callback arrives within 10 seconds,
        // await returns false and the test fails.
        assertTrue(networkError.await(10, TimeUnit.SECONDS));
    }
}
