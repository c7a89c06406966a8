/*
 * Runs a version check: it validates Config's update address, optionally shows a waiting dialog,
 * and starts a parser that fetches and reads the version document on a background thread. The
 * parser's callbacks post messages to a Handler, so the result is handled on the thread that
 * created this object; there the remote androidversion is compared with the installed version
 * code, and a higher one opens UpdateActivity while an equal or lower one reports that the app is
 * current.
 */
package com.cy.src.update.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.cy.src.update.download.Config;
import com.cy.src.update.parser.DefaultXmlInfo;
import com.cy.src.update.parser.DefaultXmlParser;
import com.cy.src.update.parser.MeshXmlParser;

public class UpdateTask implements DefaultXmlParser.OnDefaultXmlParserListener {

    private final int WHAT_RESULT = 1;
    private final int WHAT_ERROR = 2;
    private final int WHAT_TOAST = 3;

    private Context mContext;
    private Config mConfig;
    private DefaultXmlInfo mXmlInfo;
    private ProgressDialog mProgressDialog;

    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper; the object
     * must be built on a thread that has one, such as the main thread, for the dialogs and toasts
     * to work.
     */
    private MyHandler mHandler;
    private OnUpdateListener mOnUpdateListener;

    public UpdateTask(Context context, Config config) {
        this(context, config, null);
    }

    public UpdateTask(Context context, Config config, OnUpdateListener updateListener) {
        mContext = context;
        mConfig = config;
        mOnUpdateListener = updateListener;
        mHandler = new MyHandler();
    }

    public void startRequest() {
        init();
    }

    public void startRequest(MeshXmlParser parser) {
        String url = mConfig.getUpdateUrl();
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            throw new IllegalArgumentException("url 不合法");
        }
        if (!mConfig.isSilenceUpdate()) {
            showProgressDialog();
        }
        parser.setListener(this);
        parser.setUrl(url);
    }

    private void init() {
        String url = mConfig.getUpdateUrl();
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            throw new IllegalArgumentException("url 不合法");
        }
        if (!mConfig.isSilenceUpdate()) {
            showProgressDialog();
        }
        // The parser begins fetching in its constructor, so no reference needs to be kept.
        new DefaultXmlParser(url, this);
    }

    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG,
                WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        mProgressDialog.setMessage("正在玩命请求，请稍后...");
        mProgressDialog.show();
    }

    private void removeProgressDialog() {
        // The null check covers silent mode, where no dialog is ever created.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing())
                mProgressDialog.cancel();
        }
    }

    private void dealResult(DefaultXmlInfo info) {
        removeProgressDialog();
        // Example: androidversion 12 against an installed version code of 10 opens the update
        // screen; 10 against 10 does not. A missing or non-numeric value makes parseInt throw
        // NumberFormatException.
        int netVersion = Integer.parseInt(info.getAndroidversion());
        int myVersion = getVersionCode();
        if (netVersion > myVersion) {
            updateWindow();
        } else {
            if (!mConfig.isSilenceUpdate()) {
                Toast.makeText(mContext, "您使用的是最新版本，无需更新。", Toast.LENGTH_SHORT).show();
            }
            if (mOnUpdateListener != null) {
                mOnUpdateListener.versionIsLast();
            }
        }
        Log.w("", "DefaultXmlInfo  " + info.getAndroidurl() + "  " + netVersion + "   " + myVersion);
    }

    private void updateWindow() {
        UpdateActivity.startActivity(mContext, mConfig, mXmlInfo);
    }

    @Override
    public void result(DefaultXmlInfo info) {
        // Stored before the message is sent so dealResult reads the new info on the handler
        // thread.
        mXmlInfo = info;
        mHandler.sendEmptyMessage(WHAT_RESULT);
    }

    @Override
    public void onNetworkError() {
        mHandler.sendEmptyMessage(WHAT_ERROR);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RESULT: //结果
                    dealResult(mXmlInfo);
                    break;
                case WHAT_ERROR: //网络请求失败
                    Log.d("Update", "请求失败");
                    removeProgressDialog();
                    break;
                case WHAT_TOAST://toast
                    if (msg.obj != null) {
                        Log.d("Update", msg.obj.toString() + "");
                    }
                    break;
            }
        }
    }

    private int getVersionCode() {
        // Stays 0 if the package is not found, so any positive remote version then counts as
        // newer.
        int versionCode = 0;
        String packageName = mContext.getPackageName();
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public interface OnUpdateListener {
        public void versionIsLast();
    }


}
