/*
 * Declares a binder service that returns provider information for a component and a set of
 * complication ids. Callers get an implementation through asInterface, which returns the local
 * object for an in-process binder and a proxy otherwise. The proxy packs the component and then
 * the id array into a parcel and sends transaction 1. It then builds the result array from the
 * reply.
 */
package app.wear.complication;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.wearable.complications.ComplicationProviderInfo;

import app.wear.res.ipc.aidl.ParcelCodecs;
import app.wear.res.ipc.aidl.ProxyBase;
import app.wear.res.ipc.aidl.StubBase;

public interface ProviderInfoService extends IInterface {
    /**
     * Returns the {@link ComplicationProviderInfo} for the given component and ids.
     */
    public abstract ComplicationProviderInfo[] getProviderInfo(ComponentName componentName, int[] ids) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    static abstract class ProviderInfoServiceStub extends StubBase implements ProviderInfoService {

        protected ProviderInfoServiceStub() {
            super(null);
        }

        public static ProviderInfoService asInterface(IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }
            // The descriptor here must equal the one the proxy passes to its base class, or local
            // lookups and remote checks will disagree.
            IInterface iinterface = ibinder.queryLocalInterface("android.support.wearable.complications.IProviderInfoService");
            if (iinterface != null && (iinterface instanceof ProviderInfoService)) {
                return (ProviderInfoService) iinterface;
            }
            return new ProviderInfoServiceProxy(ibinder);
        }


        public static class ProviderInfoServiceProxy extends ProxyBase implements ProviderInfoService {

            public ProviderInfoServiceProxy(IBinder remote) {
                super(remote, "android.support.wearable.complications.IProviderInfoService");
            }

            @Override
            public ComplicationProviderInfo[] getProviderInfo(ComponentName componentName, int[] complicationIds) throws RemoteException {
                Parcel data = obtainData();
                // The component goes in before the ids, and the receiving side must read them in
                // that same order.
                ParcelCodecs.writeParcelable(data, componentName);
                data.writeIntArray(complicationIds);
                Parcel reply = transactAndReadReply(1, data);
                // createTypedArray reads a length and then one element per slot through CREATOR. A
                // negative length yields null, so callers must handle a null array.
                ComplicationProviderInfo[] result = reply.createTypedArray(ComplicationProviderInfo.CREATOR);
                // The reply is recycled only after the result has been fully read out of it.
                reply.recycle();
                return result;
            }
        }
    }
}
