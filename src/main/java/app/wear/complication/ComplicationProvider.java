/*
 * Declares the calls a complication provider receives over binder and routes incoming transactions
 * to them. The stub's dispatchTransaction picks a method by transaction code and reads that
 * method's arguments from the parcel in the order the caller wrote them. It then writes an empty
 * success reply.
 */
package app.wear.complication;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.wear.res.ipc.aidl.StubBase;

/**
 * Binder interface of a complication provider.
 */
public interface ComplicationProvider extends IInterface {
    /**
     * Handles transaction 1.
     */
    public abstract void onComplicationUpdate(int complicationId, int type, IBinder manager) throws RemoteException;

    /**
     * Handles transaction 3.
     */
    public abstract void onComplicationActivated(int complicationId, int type, IBinder manager) throws RemoteException;

    /**
     * Handles transaction 2 and takes only the complication id.
     */
    public abstract void onComplicationDeactivated(int complicationId) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    static abstract class ComplicationProviderStub extends StubBase implements ComplicationProvider {
        public ComplicationProviderStub() {
            super("android.support.wearable.complications.IComplicationProvider");
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Arguments are read in wire order: id, type, then the manager binder. Reading
                    // them in another order would hand values to the wrong parameters.
                    this.onComplicationUpdate(data.readInt(), data.readInt(), data.readStrongBinder());
                    break;
                case 2:
                    this.onComplicationDeactivated(data.readInt());
                    break;
                case 3:
                    this.onComplicationActivated(data.readInt(), data.readInt(), data.readStrongBinder());
                    break;
                // An unknown code returns false without touching the reply, so the transaction
                // counts as unhandled.
                default:
                    return false;
            }
            // Runs only after one of the three codes was handled. The no-exception marker is the
            // whole reply, since none of these calls returns a value.
            reply.writeNoException();
            return true;
        }
    }
}
