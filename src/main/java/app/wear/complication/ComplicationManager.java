/*
 * Defines the binder contract for reaching the complication manager from another process; the
 * interface itself declares no calls. Callers turn an IBinder into a ComplicationManager through
 * the stub's asInterface. It returns the in-process object when the binder is local, and otherwise
 * wraps the binder in a proxy tagged with the same descriptor string.
 */
package app.wear.complication;

import android.os.IBinder;
import android.os.IInterface;

import app.wear.res.ipc.aidl.ProxyBase;
import app.wear.res.ipc.aidl.StubBase;

/**
 * Binder interface of the complication manager.
 */
public interface ComplicationManager extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    static abstract class ComplicationManagerStub extends StubBase implements ComplicationManager {
        public static ComplicationManager asInterface(IBinder ibinder) {
            // A null binder gives a null manager rather than a proxy around nothing.
            if (ibinder == null) {
                return null;
            }
            IInterface iinterface = ibinder.queryLocalInterface("android.support.wearable.complications.IComplicationManager");
            // A local object that does not implement ComplicationManager falls through to a proxy
            // instead of failing a cast.
            if (iinterface != null && (iinterface instanceof ComplicationManager)) {
                return (ComplicationManager) iinterface;
            }
            return new ComplicationManagerProxy(ibinder);
        }
        
        protected ComplicationManagerStub() {
            super(null);
        }
        
        public static class ComplicationManagerProxy extends ProxyBase implements ComplicationManager {

            public ComplicationManagerProxy(IBinder ibinder) {
                super(ibinder, "android.support.wearable.complications.IComplicationManager");
            }
        }
    }
}
