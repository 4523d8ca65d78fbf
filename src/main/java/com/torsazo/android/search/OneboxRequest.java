package com.torsazo.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import alvafen.af;

/**
 * Describes a search task with a list of key/value parameters, a platform, an app version, a
 * timeout and a user id, and can be written to a Parcel and read back through
 * OneboxRequestCreator. The no-argument constructor leaves task null, while the String constructor
 * rejects null.
 */
public class OneboxRequest implements Serializable, af {
    public static final Parcelable.Creator<OneboxRequest> CREATOR;
    public String appVersion;
    public List<ParamItem> paramList;
    public String platform;
    public int timeout;
    public String task;
    public String userId;

    public static class OneboxRequestCreator implements Parcelable.Creator<OneboxRequest> {
        public OneboxRequestCreator() {
        }

        @Override
        public OneboxRequest[] newArray(int size) {
            return new OneboxRequest[size];
        }

        @Override
        public OneboxRequest createFromParcel(Parcel source) {
            // The first string is the task and goes through the checking constructor, so a parcel
            // written with a null task throws NullPointerException here. The remaining reads
            // follow the order used by writeToParcel.
            OneboxRequest request = new OneboxRequest(source.readString());
            // ParamItem's class loader lets the list's elements be unparcelled as ParamItem
            // objects.
            request.paramList = source.readArrayList(ParamItem.class.getClassLoader());
            request.platform = source.readString();
            request.appVersion = source.readString();
            request.timeout = source.readInt();
            request.userId = source.readString();
            return request;
        }
    }

    static {
        CREATOR = new OneboxRequestCreator();
    }

    public OneboxRequest() {
        this.paramList = new ArrayList();
        this.platform = "pc";
        this.timeout = 40000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay task, params, platform, version, timeout, user id to match
        // createFromParcel.
        dest.writeString(this.task);
        dest.writeList(this.paramList);
        dest.writeString(this.platform);
        dest.writeString(this.appVersion);
        dest.writeInt(this.timeout);
        dest.writeString(this.userId);
    }

    public OneboxRequest(String task) {
        this.paramList = new ArrayList();
        this.platform = "pc";
        this.timeout = 40000;
        if (task == null) {
            throw new NullPointerException("task can not be null.");
        }
        this.task = task;
    }
}
