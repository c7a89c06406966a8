/*
 * 替身：作者自有通用库 com.cy.lib 的下载类。原库取不到，这里只写本项目用到的成员：
 * 在自己的线程里用 HTTP 下载到目标文件，并在主线程依次回调 START、PROGRESS（真实字节数）、COMPLETE 或 ERROR。
 */
package com.cy.lib.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Download implements Runnable {

    private String mUrl;
    private File mTargetFile;
    private OnDownloadListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    Download(String url, File targetFile, OnDownloadListener l) {
        mUrl = url;
        mTargetFile = targetFile;
        mListener = l;
    }

    @Override
    public void run() {
        long contentLength = -1;
        long currentProgress = 0;
        post(DownloadState.START, contentLength, currentProgress);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            contentLength = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(mTargetFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    currentProgress += len;
                    post(DownloadState.PROGRESS, contentLength, currentProgress);
                }
            } finally {
                out.close();
                in.close();
            }
            post(DownloadState.COMPLETE, contentLength, currentProgress);
        } catch (IOException e) {
            e.printStackTrace();
            post(DownloadState.ERROR, contentLength, currentProgress);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(final DownloadState state, long contentLength, long currentProgress) {
        final DownloadInfo info = new DownloadInfo(mTargetFile, contentLength, currentProgress);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.downloadState(state, info);
            }
        });
    }

    public enum DownloadState {
        START, PROGRESS, COMPLETE, ERROR
    }

    public interface OnDownloadListener {
        public void downloadState(DownloadState downloadState, DownloadInfo downloadInfo);
    }

    public static class DownloadInfo {
        private File mTargetFile;
        private long mContentLength;
        private long mCurrentProgress;

        DownloadInfo(File targetFile, long contentLength, long currentProgress) {
            mTargetFile = targetFile;
            mContentLength = contentLength;
            mCurrentProgress = currentProgress;
        }

        public File getTargetFile() {
            return mTargetFile;
        }

        public long getContentLength() {
            return mContentLength;
        }

        public long getCurrentProgress() {
            return mCurrentProgress;
        }
    }
}
