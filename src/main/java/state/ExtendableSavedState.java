/*
 * Saved view state that carries a map from string keys to Bundles next to the parent's state.
 * writeToParcel flattens the map into a count, a key array and a Bundle array in matching index
 * order. The parcel constructor reads those three back in the same order and pairs them again by
 * index, and CREATOR routes both of its parcel entry points to that constructor.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator()
    {
    	public final Object createFromParcel(Parcel source)
        {
            // Without a class loader, the superclass state is read with a null loader.
            return new ExtendableSavedState(source, null);
        }
    
    	public final Object createFromParcel(Parcel source, ClassLoader classLoader)
        {
            return new ExtendableSavedState(source, classLoader);
        }

        public final Object[] newArray(int size)
        {
            return new ExtendableSavedState[size];
        }
    };
    public final SimpleArrayMap<String, Bundle> fragmentStates;

    public  ExtendableSavedState(Parcelable superState)
    {
        super(superState);
        fragmentStates = new SimpleArrayMap<>();
    }

    public ExtendableSavedState(Parcel parcel, ClassLoader classloader)
    {
        super(parcel, classloader);
        // Reads must match writeToParcel field for field; with a count of 0 both arrays are empty
        // and the map starts empty.
        int entryCount = parcel.readInt();
        String keys[] = new String[entryCount];
        parcel.readStringArray(keys);
        Bundle savedBundles[] = new Bundle[entryCount];
        parcel.readTypedArray(savedBundles, Bundle.CREATOR);
        fragmentStates = new SimpleArrayMap<>(entryCount);
        for(int j = 0; j < entryCount; j++)
            fragmentStates.put(keys[j], savedBundles[j]);
    }

    public final String toString()
    {
        return (new StringBuilder("ExtendableSavedState{")).append(Integer.toHexString(System.identityHashCode(this))).append(" states=").append(fragmentStates).append("}").toString();
    }

    public final void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);
        // Example with two entries, a to B1 and b to B2: this writes 2, then the keys [a, b], then
        // the bundles [B1, B2].
        int entryCount = fragmentStates.size();
        parcel.writeInt(entryCount);
        String keys[] = new String[entryCount];
        android.os.Parcelable bundleArray[] = new Bundle[entryCount];
        for(int k = 0; k < entryCount; k++)
        {
            keys[k] = fragmentStates.keyAt(k);
            bundleArray[k] = fragmentStates.valueAt(k);
        }

        parcel.writeStringArray(keys);
        parcel.writeTypedArray(bundleArray, 0);
    }
}
