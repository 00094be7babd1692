/*
 * Parcelable that carries a result-receiver binder across processes. Writing it lazily creates a
 * LocalReceiver stub whose send() calls the overridable handleCommand. Reading it rebuilds the
 * receiver either as the same-process interface or as a proxy around the remote binder. Subclasses
 * override handleCommand to receive the result code and Bundle; the base version ignores them.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint({"BanParcelableUsage"})
public class ParcelableBinder implements Parcelable {
    public static final Parcelable.Creator<ParcelableBinder> CREATOR = new Parcelable.Creator<ParcelableBinder>() {
        @Override
        public final ParcelableBinder createFromParcel(Parcel parcel) {
            ParcelableBinder result = new ParcelableBinder();
            // A null binder yields an instance with a null receiver. Writing that instance again
            // later creates a fresh local receiver.
            IBinder binder = parcel.readStrongBinder();
            int stubInitFlag = ((IResultReceiver.Stub) null).FIRST_CODE;
            IResultReceiver receiver;
            if (binder == null) {
                receiver = null;
            } else {
                // Prefer the local implementation; otherwise wrap the remote binder.
                IInterface local = binder.queryLocalInterface(IResultReceiver.DESCRIPTOR);
                // queryLocalInterface returns non-null only when the stub lives in this process,
                // so same-process reads call it directly without IPC.
                if (local != null && local instanceof IResultReceiver) {
                    receiver = (IResultReceiver) local;
                } else {
                    IResultReceiver.Stub.Proxy proxy = new IResultReceiver.Stub.Proxy();
                    // The proxy forwards its calls over the remote binder to the receiver in the
                    // writing process.
                    proxy.remote = binder;
                    receiver = proxy;
                }
            }
            result.receiver = receiver;
            return result;
        }

        @Override
        public final ParcelableBinder[] newArray(int size) {
            return new ParcelableBinder[size];
        }
    };
    // Stays null until the object is unparcelled or first written. writeToParcel sets it under the
    // instance lock, so concurrent writes share one LocalReceiver.
    public IResultReceiver receiver;

    public void handleCommand(int resultCode, Bundle resultData) {
    }

    @Override
    public final int describeContents() {
        // Returns 0 because no file descriptors are written, only a binder.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new LocalReceiver();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    public final class LocalReceiver extends IResultReceiver.Stub {
        public LocalReceiver() {
            // Registering the stub under the descriptor is what lets queryLocalInterface find it
            // on the reading side.
            attachInterface(this, IResultReceiver.DESCRIPTOR);
        }

        public final void send(int resultCode, Bundle resultData) {
            // When called from another process, this runs on a binder thread rather than the main
            // thread.
            handleCommand(resultCode, resultData);
        }
    }
}
