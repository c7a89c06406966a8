/*
 * Carries the settings for one update check: the address the version document is fetched from, the
 * file a downloaded package is written to, and whether the check runs without any prompts. Being
 * Parcelable, it is passed as an Intent extra from UpdateTask to UpdateActivity, which rebuilds it
 * through CREATOR.
 */
package com.cy.src.update.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class Config implements Parcelable {

    private String updateUrl;
    private File localDownloadFile;
    private boolean silenceUpdate;

    /**
     * 获取更新地址
     *
     * @return
     */
    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * 设置更新地址
     *
     * @param updateUrl
     */
    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * 获取url文件保存地址
     *
     * @return
     */
    public File getLocalDownloadFile() {
        return localDownloadFile;
    }

    /**
     * 设置url文件保存地址
     *
     * @param localDownloadFile
     */
    public void setLocalDownloadFile(File localDownloadFile) {
        this.localDownloadFile = localDownloadFile;
    }

    /**
     * 获取是否为静默更新状态<br/>
     * true:静默更新，除更新外无任何提示<br/>
     * false：会提示等待提示动画，会提供服务器返回的东西。
     *
     * @return
     */
    public boolean isSilenceUpdate() {
        return silenceUpdate;
    }

    /**
     * 设置是否为静默更新状态<br/>
     * true:静默更新，除更新外无任何提示<br/>
     * false：会提示等待提示动画
     *
     * @param silenceUpdate
     */
    public void setSilenceUpdate(boolean silenceUpdate) {
        this.silenceUpdate = silenceUpdate;
    }

    public Config() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.updateUrl);
        dest.writeSerializable(this.localDownloadFile);
        dest.writeByte(silenceUpdate ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; any byte other than 0 restores
     * silenceUpdate as true.
     */
    protected Config(Parcel in) {
        this.updateUrl = in.readString();
        this.localDownloadFile = (File) in.readSerializable();
        this.silenceUpdate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
