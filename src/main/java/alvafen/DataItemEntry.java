/*
 * Carries a data item together with a version code and flags through a Parcel, using a tagged
 * layout where each value is written under a numeric id. The nested creator handles both
 * directions. writeEntry emits ids 1, 2 and 3 between a header start and finish, and readEntry
 * loops over headers up to the recorded end position, dispatching on each id. The outer class only
 * delegates writeToParcel to that creator, so the ids in writeEntry and readEntry must stay in
 * step.
 */
package alvafen;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsazo.android.wearable.internal.DataItemParcelable;

import common.ParcelReader;
import common.ParcelWriter;

public class DataItemEntry implements TorsazoParcelable {

    public static final Parcelable.Creator<DataItemEntry> CREATOR = new DataItemEntryCreator();
    public final DataItemParcelable dataItem;
    public final int flags;
    public final int versionCode;

    public static class DataItemEntryCreator implements Parcelable.Creator {

        /**
         * The start value from beginHeader is handed back to finishHeader once all three fields
         * are written, so every field write has to sit between those two calls.
         */
        public static void writeEntry(DataItemEntry entry, Parcel parcel, int flags) {
            int start = ParcelWriter.beginHeader(parcel);
            ParcelWriter.writeInt(parcel, 1, entry.versionCode);
            ParcelWriter.writeInt(parcel, 2, entry.flags);
            ParcelWriter.writeParcelable(parcel, 3, entry.dataItem, flags, false);
            ParcelWriter.finishHeader(parcel, start);
        }


        @Override
        public Object createFromParcel(Parcel parcel) {
            return readEntry(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newEntryArray(size);
        }

        public DataItemEntry readEntry(Parcel parcel) {
            // These defaults stand for fields that never appear in the parcel; a parcel without id
            // 3, for example, yields an entry whose dataItem is null.
            int versionCode = 0;
            int flags = 0;
            DataItemParcelable dataItem = null;
            int limit = ParcelReader.readEndPosition(parcel);
            // Fields are tagged by id; unknown ids are skipped.
            while (parcel.dataPosition() < limit) {
                int header = ParcelReader.readHeader(parcel);
                switch (ParcelReader.getFieldId(header)) {
                    case 1:
                        versionCode = ParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        flags = ParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        dataItem = ParcelReader.readParcelable(parcel, header, DataItemParcelable.CREATOR);
                        break;
                    default:
                        ParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // The loop stops once the position reaches or passes limit. Landing exactly on it
            // means the fields used up the declared length, while overshooting it throws instead
            // of building an entry.
            if (parcel.dataPosition() == limit) {
                return new DataItemEntry(versionCode, flags, dataItem);
            }

            throw new RuntimeException("parcel size exceeded. index = " + limit + ", parcel = " + parcel);
        }

        public DataItemEntry[] newEntryArray(int size) {
            return new DataItemEntry[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DataItemEntry(int versionCode, int flags, DataItemParcelable dataItem) {
        this.versionCode = versionCode;
        this.flags = flags;
        this.dataItem = dataItem;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        DataItemEntryCreator.writeEntry(this, parcel, flags);
    }
}
