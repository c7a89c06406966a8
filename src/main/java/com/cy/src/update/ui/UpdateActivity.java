/*
 * Shows the update prompt for a newer version and drives its download and install. UpdateTask
 * starts it with a Config and a DefaultXmlInfo as extras; it shows androidcontent in a dialog and
 * binds DownloadService. Accepting starts the download through the service binder, progress events
 * drive a progress dialog, and on completion the package is checked and handed to the system
 * installer. Cancelling, declining, finishing or failing the download all end the activity, and
 * onDestroy unbinds and stops the service.
 */
package com.cy.src.update.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cy.lib.download.Download;
import com.cy.lib.download.DownloadService;
import com.cy.src.update.download.Config;
import com.cy.src.update.parser.DefaultXmlInfo;

public class UpdateActivity extends FragmentActivity implements DialogInterface.OnClickListener
        , DialogInterface.OnCancelListener
        , ServiceConnection
        , Download.OnDownloadListener {
    Config mConfig;
    DefaultXmlInfo mXmlInfo;
    DownloadService.MyBinder mBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra keys must match the ones startActivity puts in.
        mConfig = getIntent().getParcelableExtra("config");
        mXmlInfo = getIntent().getParcelableExtra("xmlInfo");
        showDialog(mXmlInfo.getAndroidcontent());
        bindDownloadService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(this);
        stopService(new Intent(this, DownloadService.class));
    }

    /**
     * 启动当前activity 并传入config
     *
     * @param context context
     * @param config  config
     * @param info    info
     */
    protected static void startActivity(Context context, Config config, DefaultXmlInfo info) {
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("config", config);
        intent.putExtra("xmlInfo", info);
        context.startActivity(intent);
    }

    private void bindDownloadService() {
        Intent intent = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed; mBinder stays null until
        // onServiceConnected runs, so the positive button depends on the connection having
        // completed.
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    private void showDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder
                .setTitle("提示")
                .setMessage(content)
                .setPositiveButton("更新", this)
                .setNegativeButton("取消", this)
                .create();
        alertDialog.setOnCancelListener(this);
        alertDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String downloadUrl = mXmlInfo.getAndroidurl();
                // The package goes to the file set in Config; this activity passes itself as the
                // listener, so downloadState receives the progress events.
                mBinder.startDownload(downloadUrl, mConfig.getLocalDownloadFile(), this);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                finish();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        mBinder = (DownloadService.MyBinder) iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    @Override
    public void downloadState(Download.DownloadState downloadState, Download.DownloadInfo downloadInfo) {
        switch (downloadState) {
            case START:
                showProgress(downloadInfo);
                break;
            case PROGRESS:
                // Scales to a 0 to 100 percentage to fit setMax(100); for example 512 of 1024
                // gives 512 * 100 / 1024 = 50. Multiplying before dividing keeps whole-number
                // division from dropping to 0.
                int progress = (int) (downloadInfo.getCurrentProgress() * 100 / downloadInfo.getContentLength());
                mProgressDialog.setProgress(progress);
                break;
            case COMPLETE:
                // removeProgress also calls finish, but installApk still runs and starts the
                // installer in a new task.
                removeProgress();
                try {
                    installApk(this, Uri.fromFile(downloadInfo.getTargetFile()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "安装出错", Toast.LENGTH_SHORT).show();
                }
                break;
            case ERROR:
                Toast.makeText(this, "下载出错", Toast.LENGTH_SHORT).show();
                removeProgress();
                break;
            default:
                break;
        }
    }

    ProgressDialog mProgressDialog;

    /**
     * Not cancelable by back or an outside touch, so the dialog stays until COMPLETE or ERROR
     * dismisses it.
     */
    private void showProgress(Download.DownloadInfo info) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("正在下载更新");
        mProgressDialog.show();
    }

    private void removeProgress() {
        mProgressDialog.dismiss();
        finish();
    }

    private void installApk(Context context, Uri uri) throws Exception {
        // 只交给安装器本应用的安装包：同一包名的更新须由同一签名签过，安装器会查
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(uri.getPath(), 0);
        // getPackageArchiveInfo returns null when the file cannot be read as a package, which is
        // rejected here just like a foreign package name; the thrown exception becomes the
        // install-error toast in downloadState.
        if (packageInfo == null || !context.getPackageName().equals(packageInfo.packageName)) {
            throw new Exception("不是本应用的安装包: " + uri);
        }
        Intent openFile = new Intent(Intent.ACTION_VIEW);
        openFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The content type marks the file as an Android package so the system package installer
        // handles the view intent.
        openFile.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(openFile);
    }
}
