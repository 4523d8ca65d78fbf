/*
 * Moves three plain ints through a Parcel with no tags or length prefix, in the fixed order A, B,
 * C.
 */
package alvafen;

import android.os.Parcel;
import android.os.Parcelable;

public class ThreeIntParcel implements TorsazoParcelable {
    public int valueA;
    public int valueB;
    public int valueC;

    public static final Parcelable.Creator<ThreeIntParcel> CREATOR = new Parcelable.Creator<ThreeIntParcel>() {
        @Override
        public ThreeIntParcel createFromParcel(Parcel parcel) {
            return readThreeInt(parcel);
        }

        @Override
        public ThreeIntParcel[] newArray(int size) {
            return newThreeIntArray(size);
        }

        public ThreeIntParcel readThreeInt(Parcel parcel) {
            return new ThreeIntParcel(parcel);
        }

        public ThreeIntParcel[] newThreeIntArray(int size) {
            return new ThreeIntParcel[size];
        }
    };

    /**
     * Reads must follow the exact order that writeToParcel uses. If two lines were swapped, a
     * parcel written as 1, 2, 3 would read back as 2, 1, 3 with no error.
     */
    public ThreeIntParcel(Parcel parcel) {
        this.valueA = parcel.readInt();
        this.valueB = parcel.readInt();
        this.valueC = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.valueA);
        parcel.writeInt(this.valueB);
        parcel.writeInt(this.valueC);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
