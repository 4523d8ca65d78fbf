package com.torsazo.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A key/value pair that is Serializable and is written to a Parcel as key then value.
 */
public class ParamItem implements Parcelable, Serializable {
    public static final Creator<ParamItem> CREATOR;
    public String key;
    public String value;

    static {
        CREATOR = new Creator<ParamItem>() {

            @Override
            public ParamItem createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so the first string read becomes key and
                // the second becomes value, matching the order in writeToParcel.
                return new ParamItem(source.readString(), source.readString());
            }

            @Override
            public ParamItem[] newArray(int size) {
                return new ParamItem[size];
            }
        };
    }

    public ParamItem() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    public ParamItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
