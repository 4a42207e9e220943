/*
 * Client-side base for Binder proxies. Subclasses take a parcel from obtainData, which already
 * holds the interface token, fill it, and send it with transactAndReadException for a call that
 * waits for a reply or transactOneway for a call that does not. Both send methods recycle the data
 * parcel, so callers must not touch it after sending.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected final Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    protected final void transactAndReadException(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply; the
            // finally block recycles both parcels either way.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    // Sends the caller's transaction code as a one-way call
    protected final void transactOneway(int code, Parcel data) {
        try {
            // FLAG_ONEWAY marks the call one-way, so no reply parcel is passed.
            this.remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // The RemoteException escapes unchanged although the method does not declare it; the
            // throw keyword only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        } finally {
            data.recycle();
        }
    }

    protected BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the Throwable is thrown as itself.
        throw (T) thrown;
    }
}
