/*
 * Holds the fields read from a version document, all kept as raw strings, so callers convert them
 * themselves; UpdateTask, for example, parses androidversion as an int to compare with the
 * installed version code. The parsers fill it by matching element names against the Column
 * constants, and UpdateActivity receives it as a Parcelable extra to show androidcontent and
 * download from androidurl.
 */
package com.cy.src.update.parser;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultXmlInfo implements Parcelable {

    public String androidversion;
    public String updatedate;
    public String version;
    public String size;
    public String androidcontent;
    public String androidurl;
    /**
     * Kept as the element's text, not converted to a boolean or to UpdateType.
     */
    public String isUpdate;


    public String getAndroidversion() {
        return androidversion;
    }

    public void setAndroidversion(String androidversion) {
        this.androidversion = androidversion;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAndroidcontent() {
        return androidcontent;
    }

    public void setAndroidcontent(String androidcontent) {
        this.androidcontent = androidcontent;
    }

    public String getAndroidurl() {
        return androidurl;
    }

    public void setAndroidurl(String androidurl) {
        this.androidurl = androidurl;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * Pairs each choice with a number: OPTIONAL is 0, MUST is 1.
     */
    public enum UpdateType {
        OPTIONAL(0), MUST(1);
        int value = 0;

        UpdateType(int value) {
            this.value = value;
        }
    }

    /**
     * Element names used as case labels in both parsers; they must stay compile-time constant
     * Strings for the switch to compile, and each must equal the element name exactly, since
     * string matching is case-sensitive.
     */
    public final static class Column {
        public final static String androidversion = "androidversion";
        public final static String updatedate = "updatedate";
        public final static String version = "version";
        public final static String size = "size";
        public final static String androidcontent = "androidcontent";
        public final static String androidurl = "androidurl";
        public final static String isUpdate = "isUpdate";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.androidversion);
        dest.writeString(this.updatedate);
        dest.writeString(this.version);
        dest.writeString(this.size);
        dest.writeString(this.androidcontent);
        dest.writeString(this.androidurl);
        dest.writeString(this.isUpdate);
    }

    public DefaultXmlInfo() {
    }

    /**
     * Private, so instances built from a Parcel come only through CREATOR.
     */
    private DefaultXmlInfo(Parcel in) {
        this.androidversion = in.readString();
        this.updatedate = in.readString();
        this.version = in.readString();
        this.size = in.readString();
        this.androidcontent = in.readString();
        this.androidurl = in.readString();
        this.isUpdate = in.readString();
    }

    public static final Parcelable.Creator<DefaultXmlInfo> CREATOR = new Parcelable.Creator<DefaultXmlInfo>() {
        @Override
        public DefaultXmlInfo createFromParcel(Parcel source) {
            return new DefaultXmlInfo(source);
        }

        @Override
        public DefaultXmlInfo[] newArray(int size) {
            return new DefaultXmlInfo[size];
        }
    };
}
