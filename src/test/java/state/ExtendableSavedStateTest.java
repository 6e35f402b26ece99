/*
 * Round-trips an ExtendableSavedState holding two keyed bundles through a Parcel, then reads the
 * same bytes with Material's class of the same name to check that both classes share one parcel
 * layout.
 */
package state;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void statesSurviveAParcelAndMaterialReadsTheSameLayout() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle first = new Bundle();
        first.putInt("n", 1);
        Bundle second = new Bundle();
        second.putString("s", "two");
        state.fragmentStates.put("first", first);
        state.fragmentStates.put("second", second);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The class-loader overload of CREATOR is used, so the bundles are read with this test's
        // loader.
        ExtendableSavedState read = ((android.os.Parcelable.ClassLoaderCreator<ExtendableSavedState>) (Object) ExtendableSavedState.CREATOR)
                .createFromParcel(parcel, getClass().getClassLoader());
        assertEquals(2, read.fragmentStates.size());
        assertEquals(1, read.fragmentStates.get("first").getInt("n"));
        assertEquals("two", read.fragmentStates.get("second").getString("s"));

        // Rewound again so Material's CREATOR reads from the start of the same bytes; its
        // extendableStates must hold the second bundle unchanged.
        parcel.setDataPosition(0);
        com.google.android.material.stateful.ExtendableSavedState material =
                com.google.android.material.stateful.ExtendableSavedState.CREATOR.createFromParcel(parcel);
        assertEquals("two", material.extendableStates.get("second").getString("s"));
        // Returns the parcel to the platform's pool once both reads are done.
        parcel.recycle();
    }
}
