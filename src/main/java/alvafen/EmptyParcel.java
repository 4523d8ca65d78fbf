/*
 * Parcelable type with no fields: writeToParcel writes nothing and the creator reads nothing back,
 * so an instance adds no bytes to the parcel it is written into.
 */
package alvafen;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyParcel implements TorsazoParcelable {

    public static final Parcelable.Creator<EmptyParcel> CREATOR = new Parcelable.Creator<EmptyParcel>() {
        @Override
        public EmptyParcel createFromParcel(Parcel parcel) {
            return readEmpty(parcel);
        }

        @Override
        public EmptyParcel[] newArray(int size) {
            return newEmptyArray(size);
        }

        public EmptyParcel readEmpty(Parcel parcel) {
            return null;
        }

        public EmptyParcel[] newEmptyArray(int size) {
            return null;
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    /**
     * Zero marks the object as holding no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
