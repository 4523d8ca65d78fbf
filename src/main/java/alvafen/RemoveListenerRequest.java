/*
 * Carries a request id and an optional listener binder for a listener-removal call through a
 * Parcel. The constructor reads the int and then the strong binder, turning a non-null binder into
 * a WearableListener through its stub. writeToParcel emits the two values in the same order,
 * taking the binder back from the listener.
 */
package alvafen;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import common.WearableListener;

import java.util.Locale;

public final class RemoveListenerRequest implements TorsazoParcelable {

    public static final Parcelable.Creator<RemoveListenerRequest> CREATOR = new Parcelable.Creator<RemoveListenerRequest>() {
        @Override
        public RemoveListenerRequest createFromParcel(Parcel parcel) {
            return readRequest(parcel);
        }

        @Override
        public RemoveListenerRequest[] newArray(int size) {
            return newRequestArray(size);
        }

        public RemoveListenerRequest readRequest(Parcel parcel) {
            return new RemoveListenerRequest(parcel);
        }

        public RemoveListenerRequest[] newRequestArray(int size) {
            return new RemoveListenerRequest[size];
        }
    };
    public final WearableListener listener;
    public final int requestId;

    @Override
    public int describeContents() {
        return 0;
    }

    public RemoveListenerRequest(Parcel parcel) {
        IBinder binder = null;
        this.requestId = parcel.readInt();
        IBinder bindLis = parcel.readStrongBinder();
        if (bindLis != null) {
            binder = bindLis;
        }
        // A null binder from the parcel leaves listener null instead of being passed to
        // asInterface.
        this.listener = binder != null ? WearableListener.WearableListenerStub.asInterface(binder) : null;
    }

    public IBinder getListenerBinder() {
        if (this.listener != null) {
            return this.listener.asBinder();
        }
        // Returning null lets writeToParcel send an empty binder slot, which the reading
        // constructor turns back into a null listener.
        return null;
    }

    public String toString() {
        // Locale.US keeps the request id formatted with ASCII digits whatever the device locale
        // is.
        return String.format(Locale.US, "RemoveListenerRequest[requestId=%d, listener=%s]", new Object[]{Integer.valueOf(this.requestId), this.listener});
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.requestId);
        parcel.writeStrongBinder(getListenerBinder());
    }
}
