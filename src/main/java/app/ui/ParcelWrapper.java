/*
 * Reads and writes values on an Android Parcel through BaseParcel, framing each field as length,
 * id and payload. startField writes a placeholder length and the id, and closeField later
 * back-fills the length; the last field keeps its placeholder until closeField is called. findKey
 * walks those frames forward between dataPos and dataEnd, and slice makes a nested wrapper over
 * the same parcel and lookup maps.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

public final class ParcelWrapper extends BaseParcel {

    /**
     * Read cursor at the start of the next unread frame; findKey advances it and slice uses it as
     * the nested end.
     */
    public int dataPos;
    public final int dataStart;
    public final int dataEnd;
    public final String prefix;
    public final Parcel parcel;
    /**
     * Maps a field id to the offset of its length slot so closeField can back-fill it.
     */
    public final SparseIntArray positions = new SparseIntArray();
    /**
     * lastKey is the id of the open field, -1 when none; nextKey is the id of the last frame
     * findKey read, -1 before any.
     */
    public int lastKey = -1;
    public int nextKey = -1;

    public ParcelWrapper(Parcel parcel) {
        this(
                parcel,
                parcel.dataPosition(),
                parcel.dataSize(), "",
                new IndexedMap<String, Method>(),
                new IndexedMap<String, Method>(),
                new IndexedMap<String, Class>()
        );
    }

    public ParcelWrapper(
            Parcel parcel,
            int start,
            int end,
            String prefix,
            IndexedMap<String, Method> readMap,
            IndexedMap<String, Method> writeMap,
            IndexedMap<String, Class> classMap
    ) {
        super(readMap, writeMap, classMap);

        this.parcel = parcel;
        this.dataStart = start;
        this.dataEnd = end;
        this.dataPos = start;
        this.prefix = prefix;
    }

    @Override
    public boolean readBoolean() {
        // Any nonzero int reads as true, which matches the 1 and 0 that writeBoolean writes.
        return parcel.readInt() != 0;
    }

    @Override
    public void writeBoolean(boolean val) {
        parcel.writeInt(val ? 1 : 0);
    }

    @Override
    public byte[] readBytes() {
        // A negative length, which writeBytes writes as -1, stands for a null array.
        int length = parcel.readInt();
        byte[] result;
        if (length < 0) {
            result = null;
        } else {
            result = new byte[length];
            parcel.readByteArray(result);
        }
        return result;
    }

    /**
     * Writes the array length followed by the bytes, or -1 for a null array.
     */
    @Override
    public void writeBytes(byte[] buf) {
        if (buf != null) {
            parcel.writeInt(buf.length);
            parcel.writeByteArray(buf);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public void writeCharSequence(CharSequence val) {
        TextUtils.writeToParcel(val, parcel, 0);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // This class's loader is used to resolve the Parcelable's creator.
        ClassLoader loader = ParcelWrapper.class.getClassLoader();
        return parcel.readParcelable(loader);
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void startField(int id) {
        // Closing first fixes the previous field's length before the new frame starts at the
        // current position.
        closeField();
        lastKey = id;
        positions.put(id, parcel.dataPosition());
        // The 0 is a placeholder that closeField overwrites; the length counts itself, the id and
        // the payload, so a field holding one int measures 12 bytes.
        writeInt(0);
        writeInt(id);
    }

    @Override
    public ParcelWrapper slice() {
        final Parcel parcel = this.parcel;
        final int start = parcel.dataPosition();
        // The nested reader starts at the parcel's current position and ends at this reader's next
        // unread frame, or at this reader's own end if no frame has been read yet.
        final int end = dataPos == dataStart ? dataEnd : dataPos;
        final String newPrefix = this.prefix + "  ";
        final ParcelWrapper newReader = new ParcelWrapper(
                parcel,
                start,
                end,
                newPrefix,
                this.readMap,
                this.writeMap,
                this.classMap
                );
        return newReader;
    }

    @Override
    public void writeInt(int val) {
        parcel.writeInt(val);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        parcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String s) {
        parcel.writeString(s);
    }

    /**
     * Closes the current field by writing its length at the position where it started.
     */
    public void closeField() {
        final int startField = lastKey;
        if (startField >= 0) {
            final int pos = positions.get(startField);
            final Parcel parcel = this.parcel;
            // Example: a field started at offset 100 holding one int ends at 112, so 12 is written
            // at 100 and the position returns to 112 for further writes; lastKey is not reset, so
            // a second call rewrites the same slot.
            int endPos = parcel.dataPosition();
            parcel.setDataPosition(pos);
            int diff = endPos - pos;
            parcel.writeInt(diff);
            parcel.setDataPosition(endPos);
        }
    }

    @Override
    public boolean findKey(int key) {
        // Each step reads a frame's length and id at dataPos and jumps by that length to the next
        // frame; dataPos never moves back, so earlier frames are not revisited.
        while (dataPos < dataEnd) {
            if (nextKey == key) {
                return true;
            }

            String startC = String.valueOf(nextKey);
            String keyC = String.valueOf(key);

            if (startC.compareTo(keyC) > 0) {
                // The rest are bigger than this key.
                break;
            }

            Parcel p = parcel;
            p.setDataPosition(dataPos);
            int length = p.readInt();
            nextKey = p.readInt();
            dataPos += length;
        }

        // Reached when the range is exhausted or the loop breaks; true only if the last frame read
        // carries the key.
        return nextKey == key;
    }
}
