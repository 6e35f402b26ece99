package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * A ClassLoaderCreator, so the platform passes its class loader when it has one; the
     * one-argument form passes null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator()
    {
    	public final Object createFromParcel(Parcel p1)
        {
            return new ExtendableSavedState(p1, null);
        }
    
    	public final Object createFromParcel(Parcel p1, ClassLoader p2)
        {
            return new ExtendableSavedState(p1, p2);
        }

        public final Object[] newArray(int size)
        {
            return new ExtendableSavedState[size];
        }
    };
    public final SimpleArrayMap<String, Bundle> fragmentStates;

    public  ExtendableSavedState(Parcelable p)
    {
        super(p);
        fragmentStates = new SimpleArrayMap<>();
    }

    /**
     * Reads back what writeToParcel wrote, in the same order: superclass state, entry count, key
     * array, Bundle array. Both arrays are sized from that count because the array readers require
     * a matching length.
     */
    public ExtendableSavedState(Parcel parcel, ClassLoader classloader)
    {
        super(parcel, classloader);
        int i = parcel.readInt();
        String as[] = new String[i];
        parcel.readStringArray(as);
        Bundle abundle[] = new Bundle[i];
        parcel.readTypedArray(abundle, (android.os.Parcelable.Creator) Bundle.CREATOR);
        fragmentStates = new SimpleArrayMap<>(i);
        for(int j = 0; j < i; j++)
            fragmentStates.put(as[j], abundle[j]);
    }

    public final String toString()
    {
        return (new StringBuilder("ExtendableSavedState{")).append(Integer.toHexString(System.identityHashCode(this))).append(" states=").append(fragmentStates).append("}").toString();
    }

    public final void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        int j = fragmentStates.size();
        // The count goes first so the reader can size its arrays before reading them.
        parcel.writeInt(j);
        String as[] = new String[j];
        android.os.Parcelable aparcelable[] = new Bundle[j];
        // Keys and bundles share index k, so pairs are rebuilt by position on read.
        for(int k = 0; k < j; k++)
        {
            as[k] = (String)fragmentStates.keyAt(k);
            aparcelable[k] = (Bundle)fragmentStates.valueAt(k);
        }

        parcel.writeStringArray(as);
        parcel.writeTypedArray(aparcelable, 0);
    }
}
