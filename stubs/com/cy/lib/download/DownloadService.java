/*
 * 替身：作者自有通用库 com.cy.lib 的下载服务。原库取不到，这里只写本项目用到的成员：
 * 绑定后给出 MyBinder，startDownload 交给 Download 在新线程里下载。
 */
package com.cy.lib.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

public class DownloadService extends Service {

    private MyBinder mBinder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder {

        public void startDownload(String url, File targetFile, Download.OnDownloadListener l) {
            new Thread(new Download(url, targetFile, l)).start();
        }
    }
}
