/*
 * Client-side Binder wrapper: subclasses get a request from newRequestParcel, which writes the
 * interface token, add their arguments, then call transactAndRead. The data parcel is always
 * recycled there, so it must not be reused; the returned reply belongs to the caller, who reads
 * and recycles it.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * the base class to all the client side interface wrapper classes.
 */
public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected final Parcel transactAndRead(int methodCode, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(methodCode, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply; a RuntimeException also
            // recycles the reply before rethrowing.
            reply.readException();
        } catch (RuntimeException cause) {
            reply.recycle();
            throw cause;
        } finally {
            data.recycle();
        }

        return reply;
    }
    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
