/*
 * done is checked before any looper pass, so finished work returns at once; each later round
 * sleeps 10 ms, then runs queued main-looper messages such as callbacks posted from worker
 * threads.
 */
package com.cy.src.update;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

public class MainThread {

    /**
     * 处理主线程的消息，直到 done 成立，至多 10 秒
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("10 秒内未完成");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
