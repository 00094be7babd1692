/*
 * Abstract parcel codec: subclasses supply reads and writes for booleans, byte arrays, char
 * sequences, ints, parcelables and strings, along with field markers, slicing and key lookup. The
 * constructor only stores the three maps, so whoever builds an instance decides which maps it
 * shares.
 */
package app.ui;

import android.os.Parcelable;

import java.lang.reflect.Method;

/**
 * Field-by-field reader and writer that ParcelWrapper puts on a Parcel; the maps cache the
 * reflective lookups shared by every slice.
 */
public abstract class BaseParcel {
    /**
     * All three maps are keyed by name; readMap and writeMap hold Method objects and classMap
     * holds Class objects.
     */
    protected final IndexedMap<String, Method> readMap;
    protected final IndexedMap<String, Method> writeMap;
    protected final IndexedMap<String, Class> classMap;

    /**
     * The maps are kept by reference, so another instance built from the same maps sees every
     * entry added through this one.
     */
    public BaseParcel(IndexedMap<String, Method> readMap, IndexedMap<String, Method> writeMap, IndexedMap<String, Class> classMap) {
        this.readMap = readMap;
        this.writeMap = writeMap;
        this.classMap = classMap;
    }

    public abstract boolean readBoolean();

    public abstract void writeBoolean(boolean val);

    public abstract byte[] readBytes();

    public abstract void writeBytes(byte[] buf);

    public abstract CharSequence readCharSequence();

    public abstract void writeCharSequence(CharSequence val);

    public abstract int readInt();

    public abstract void writeInt(int val);

    public abstract <T extends Parcelable> T readParcelable();

    public abstract void writeParcelable(Parcelable p);

    public abstract String readString();

    public abstract void writeString(String s);

    public abstract void startField(int id);

    public abstract BaseParcel slice();

    public abstract boolean findKey(int key);
}
