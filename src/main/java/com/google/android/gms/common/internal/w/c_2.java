package com.google.android.gms.common.internal.w;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Each field starts with an int whose low 16 bits are the id and high 16 bits the size; 0xFFFF in
 * the high half means the size follows in its own int.
 */
public class c_2 {
    // Starts the object header; returns the position to pass to b().
    public static int a(Parcel parcel) {
        // The object header uses the same format as a field header, with id 20293; every a() must
        // be paired with b() after all fields.
        return p(parcel, 20293);
    }

    // Completes the object header started by a().
    public static void b(Parcel parcel, int start) {
        r(parcel, start);
    }

    /**
     * Booleans take a 4-byte slot holding 1 or 0.
     */
    public static void c(Parcel parcel, int id, boolean value) {
        s(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * If value is null, a header of size 0 is written only when writeNull is set; otherwise
     * nothing is written and the field is absent. The other nullable writers follow the same rule.
     */
    public static void d(Parcel parcel, int id, Bundle value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                s(parcel, id, 0);
            }

        } else {
            int start = p(parcel, id);
            parcel.writeBundle(value);
            r(parcel, start);
        }
    }

    /**
     * The byte is sign-extended into a full int slot, so -1 is written as -1.
     */
    public static void e(Parcel parcel, int id, byte value) {
        s(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void f(Parcel parcel, int id, double value) {
        s(parcel, id, 8);
        parcel.writeDouble(value);
    }

    public static void g(Parcel parcel, int id, float value) {
        s(parcel, id, 4);
        parcel.writeFloat(value);
    }

    public static void h(Parcel parcel, int id, Float value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                s(parcel, id, 0);
            }

        } else {
            s(parcel, id, 4);
            parcel.writeFloat(value);
        }
    }

    public static void i(Parcel parcel, int id, IBinder value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                s(parcel, id, 0);
            }

        } else {
            int start = p(parcel, id);
            parcel.writeStrongBinder(value);
            r(parcel, start);
        }
    }

    public static void j(Parcel parcel, int id, int value) {
        s(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void k(Parcel parcel, int id, long value) {
        s(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void l(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                s(parcel, id, 0);
            }

        } else {
            int start = p(parcel, id);
            value.writeToParcel(parcel, flags);
            r(parcel, start);
        }
    }

    public static void m(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                s(parcel, id, 0);
            }

        } else {
            int start = p(parcel, id);
            parcel.writeString(value);
            r(parcel, start);
        }
    }

    /**
     * Layout: element count, then for each element either a single 0 for null or a size-prefixed
     * item.
     */
    public static <T extends Parcelable> void n(Parcel parcel, int id, T[] values, int flags, boolean writeNull) {
        if (values == null) {
            if (writeNull) {
                s(parcel, id, 0);
            }

        } else {
            int start = p(parcel, id);
            int length = values.length;
            parcel.writeInt(length);

            for(int index = 0; index < length; ++index) {
                T item = values[index];
                if (item == null) {
                    parcel.writeInt(0);
                } else {
                    q(parcel, item, flags);
                }
            }

            r(parcel, start);
        }
    }

    public static <T extends Parcelable> void o(Parcel parcel, int id, List<T> values, boolean writeNull) {
        if (values == null) {
            if (writeNull) {
                s(parcel, id, 0);
            }

        } else {
            int start = p(parcel, id);
            int size = values.size();
            parcel.writeInt(size);

            for(int index = 0; index < size; ++index) {
                Parcelable item = (Parcelable)values.get(index);
                if (item == null) {
                    parcel.writeInt(0);
                } else {
                    // List items are always written with flags 0, unlike n(), which passes flags
                    // through.
                    q(parcel, item, 0);
                }
            }

            r(parcel, start);
        }
    }

    // Writes a header with a placeholder size and returns the start of the payload.
    private static int p(Parcel parcel, int id) {
        // With id 2, this writes 0xFFFF0002; the following 0 is a placeholder that r() overwrites
        // with the real size.
        parcel.writeInt(id | -65536);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    // Writes the parcelable preceded by its size in bytes.
    private static <T extends Parcelable> void q(Parcel parcel, T value, int flags) {
        int sizePosition = parcel.dataPosition();
        // Placeholder; it is replaced by the item's byte length after the item is written.
        parcel.writeInt(1);
        int start = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        int end = parcel.dataPosition();
        // Seek back to patch the size, then return to end so later writes append instead of
        // overwriting.
        parcel.setDataPosition(sizePosition);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    // Fills in the size of the payload that begins at start.
    private static void r(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder int written by p(); a payload spanning 100 to 124 stores 24
        // at position 96.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    // Writes a field header; large sizes are stored in a separate int.
    private static void s(Parcel parcel, int id, int size) {
        // Sizes of 0xFFFF or more do not fit in the high 16 bits, and 0xFFFF itself marks a
        // separate size int.
        if (size >= '\uffff') {
            parcel.writeInt(id | -65536);
            parcel.writeInt(size);
        } else {
            // Example: id 3 with size 4 packs to 0x00040003.
            parcel.writeInt(id | size << 16);
        }
    }
}
