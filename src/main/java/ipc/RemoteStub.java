package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * the base class to all the server side interface wrapper classes.
 */
public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    /**
     * Codes above the user range are offered to Binder first; other codes have their interface token checked.
     * Everything not handled is passed to {@link #onCustomTransact}.
     */
    @Override
    public final boolean onTransact(int methodCode, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        if (methodCode > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(methodCode, parcel, reply, flags)) return true;
        } else {
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.onCustomTransact(methodCode, parcel, reply, flags);
    }

    protected boolean onCustomTransact(int methodCode, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // no codes handled by default
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
