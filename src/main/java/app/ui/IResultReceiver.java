/*
 * Binder plumbing for a one-way result channel. Stub answers interface queries with DESCRIPTOR and
 * unpacks call code FIRST_CALL_TRANSACTION into an int result code and an optional Bundle. It
 * forwards them to send on itself, which requires every Stub subclass to be a
 * ParcelableBinder.LocalReceiver; any other subclass fails that cast. Proxy only wraps a remote
 * binder.
 */
package app.ui;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    /**
     * Replacing each '$' with '.' gives the dotted interface token that callers must write and
     * that onTransact checks.
     */
    public static final String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    public static abstract class Stub extends Binder implements IResultReceiver {
        public static final int FIRST_CODE;

        static {
            FIRST_CODE = 0;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IResultReceiver.DESCRIPTOR;
            // The interface token is checked only for call codes, so system codes such as
            // INTERFACE_TRANSACTION pass without it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // Codes other than the single handled call go to Binder's default handling.
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            int resultCode = data.readInt();
            Parcelable.Creator creator = Bundle.CREATOR;
            // An int flag comes before the Bundle: any nonzero value means a parcelled Bundle
            // follows, and zero means the result data is null.
            Bundle resultData = (Bundle) (data.readInt() != 0 ? creator.createFromParcel(data) : null);
            // Hands the result to the host that owns this receiver
            ((ParcelableBinder.LocalReceiver) this).send(resultCode, resultData);
            return true;
        }

        public static final class Proxy implements IResultReceiver {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return remote;
            }
        }
    }
}
