package web.bridge;

import S1.l_2;

import T1.j_2;

import e0.a_2;
import e0.k_2;
import e0.w_2;

import java.util.concurrent.ConcurrentHashMap;

public final class CallbackRegistry {
    public static final StartupHolder helper = new StartupHolder();
    public static final ConcurrentHashMap<Object, Completion> handlers = new ConcurrentHashMap<>();

    /**
     * Headless fragment that owns one permission request and passes its outcome to onResult.
     */
    public static final class LocationPermissionFragment extends k_2 {
        public final l_2<Boolean, G1.k_2> onResult;
        public final int requestCode;

        public LocationPermissionFragment(l_2<? super Boolean, G1.k_2> onResult) {
            super();
            j_2.e(onResult, "onResult");
            this.onResult = (l_2<Boolean, G1.k_2>) onResult;
            // Fixed code; results carrying any other code are ignored.
            this.requestCode = 43901;
        }

        // Reports whether any requested permission was granted, then removes this fragment.
        @Override
        public final void H(int requestCode, String[] permissions, int[] grantResults) {
            j_2.e(permissions, "permissions");
            if (requestCode == this.requestCode) {
                boolean z = false;
                // An empty result array, as when the request is cancelled, reports false.
                if (grantResults.length != 0) {
                    int length = grantResults.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        if (grantResults[i] == 0) {
                            z = true;
                            break;
                        }
                        i++;
                    }
                }
                // The callback runs before removal, so it still sees the fragment attached.
                this.onResult.e(Boolean.valueOf(z));
                w_2 parentFragmentManager = s();
                a_2 fragmentTransaction = new a_2(parentFragmentManager);
                fragmentTransaction.g(this);
                // Removal lets a later request add a fresh fragment under the same tag.
                fragmentTransaction.e(true);
            }
        }
    }

    public interface Completion {
        void onComplete();
    }
}
