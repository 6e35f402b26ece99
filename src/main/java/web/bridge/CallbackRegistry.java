/*
 * Holds shared static state for the web bridge and a fragment that turns an Android runtime
 * permission result into one Boolean callback. A caller builds LocationPermissionFragment with a
 * callback, adds it to a FragmentManager and requests permissions with its fixed request code.
 * When a result for that code arrives, the fragment invokes the callback once and then removes
 * itself. The static fields are created when the class is first loaded.
 */
package web.bridge;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ConcurrentHashMap;

public final class CallbackRegistry {
    /**
     * Loading StartupHolder here runs its static initializer, which creates its Companion
     * instance.
     */
    public static final StartupHolder helper = new StartupHolder();
    /**
     * ConcurrentHashMap allows access from several threads without an outside lock, and it rejects
     * null keys and values.
     */
    public static final ConcurrentHashMap<Object, Completion> handlers = new ConcurrentHashMap<>();

    public static final class LocationPermissionFragment extends Fragment {
        public final Function1<Boolean, Unit> onResult;
        public final int requestCode;

        // FragmentManager re-creates the fragment (rotation, process death) through this
        // constructor; the page's callback does not survive that, so the result goes nowhere.
        public LocationPermissionFragment() {
            this(granted -> Unit.INSTANCE);
        }

        public LocationPermissionFragment(Function1<? super Boolean, Unit> onResult) {
            super();
            Intrinsics.checkNotNullParameter(onResult, "onResult");
            this.onResult = (Function1<Boolean, Unit>) onResult;
            // Fixed code that ties a request made by this fragment to its result in
            // onRequestPermissionsResult.
            this.requestCode = 43901;
        }

        // Reports whether any requested permission was granted, then removes this fragment.
        @Override
        public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Intrinsics.checkNotNullParameter(permissions, "permissions");
            // Results with any other request code are ignored, and in that case the fragment stays
            // attached.
            if (requestCode == this.requestCode) {
                boolean anyGranted = false;
                // An empty result array, as when the permission dialog is interrupted, leaves
                // anyGranted false.
                if (grantResults.length != 0) {
                    int length = grantResults.length;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            break;
                        }
                        // The loop stops at the first grant. For example, {DENIED, GRANTED} (fine
                        // location denied, coarse location granted) reports true.
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            anyGranted = true;
                            break;
                        }
                        index++;
                    }
                }
                this.onResult.invoke(Boolean.valueOf(anyGranted));
                // Removal is asynchronous, and it does not throw if the activity's state has
                // already been saved.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    public interface Completion {
        void onComplete();
    }
}
