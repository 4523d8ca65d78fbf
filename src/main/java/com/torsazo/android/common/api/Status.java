package com.torsazo.android.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import c.f.a.a.a.a_2;

import g.h_2;

import alvafen.af;

/**
 * Holds a status code, an optional message and an optional PendingIntent resolution, and carries
 * them across a Parcel through CREATOR. getStatusString and toString prefer the message and fall
 * back to a_2.a on the code when the message is null.
 */
public class Status extends a_2 implements af {
    public static final Parcelable.Creator<Status> CREATOR;
    public final PendingIntent resolution;
    public int statusCode;
    public String statusMessage;
    public int versionCode;

    static {
        CREATOR = new Parcelable.Creator<Status>() {

            @Override
            public Status createFromParcel(Parcel parcel) {
                return new Status(parcel);
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getStatusString() {
        if (this.statusMessage == null) {
            return a_2.a(this.statusCode);
        }
        return this.statusMessage;
    }

    @Override
    public String toString() {
        h_2.b_2 toStringHelper = h_2.b(this);
        // Labelled statusCode, but it shows the readable string from getStatusString rather than
        // the raw number.
        toStringHelper.a("statusCode", getStatusString());
        toStringHelper.a("resolution", this.resolution);
        return toStringHelper.toString();
    }

    /**
     * The field order here must match the Parcel constructor, which reads versionCode, statusCode,
     * statusMessage and resolution back in the same sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.versionCode);
        parcel.writeInt(this.statusCode);
        parcel.writeString(this.statusMessage);
        parcel.writeParcelable(this.resolution, flags);
    }

    public Status(Parcel parcel) {
        this.versionCode = parcel.readInt();
        this.statusCode = parcel.readInt();
        this.statusMessage = parcel.readString();
        // resolution is final and is assigned only in this constructor, so every instance gets it
        // from a Parcel.
        this.resolution = (PendingIntent) parcel.readParcelable(PendingIntent.class.getClassLoader());
    }
}
