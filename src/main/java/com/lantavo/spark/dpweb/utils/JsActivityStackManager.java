/*
 * Tracks the app's JsWebViewActivity instances through activity lifecycle callbacks, which the
 * constructor registers on the Application, and ignores every other activity. Created activities
 * are stored in creation order under a per-instance key. The last one created, started or resumed
 * is remembered as current. Start and stop counts decide whether any such activity is visible. On
 * destruction an activity leaves the map, and any listeners stored for it in destroyListeners run
 * once and are then dropped. getInstance returns null until init has run.
 */
package com.lantavo.spark.dpweb.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lantavo.spark.dpweb.ui.JsWebViewActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsActivityStackManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Maps an activity object to a List of OnActivityDestroyedListener. onActivityDestroyed
     * matches keys by reference and removes an entry after calling its listeners.
     */
    public final HashMap destroyListeners = new HashMap();
    public String currentKey;
    /**
     * Insertion order is kept, so finishAll finishes the oldest activities first.
     */
    public final LinkedHashMap<String, Activity> activities = new LinkedHashMap();
    /**
     * Neither counter is ever reset, so visibility depends only on their difference.
     */
    public int stoppedCount;
    public static JsActivityStackManager instance;
    public boolean visible;
    public int startedCount;

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    public JsActivityStackManager(Application application) {
        // Registering here makes every activity of the application report to this object,
        // including activities that are not web activities.
        application.registerActivityLifecycleCallbacks(this);
    }

    /** Creates the one manager on first call; later calls keep it. */
    public static void init(Application application) {
        // Only the first call constructs and registers; an Application passed to a later call is
        // ignored.
        if (instance == null) {
            instance = new JsActivityStackManager(application);
        }
    }

    public static JsActivityStackManager getInstance() {
        return instance;
    }

    public static String getActivityKey(JsWebViewActivity activity) {
        // Class name followed by the hex hash code, for example a hash code of 255 gives the class
        // name plus "ff", so two instances of the same class get separate entries.
        return activity.getClass().getName() + Integer.toHexString(activity.hashCode());
    }

    public final void finishAll() {
        Set<String> keys = activities.keySet();
        // Iterates over a copy of the keys because entries are removed inside the loop, which
        // would break an iterator over the live key set.
        String[] keySnapshot = keys.toArray(new String[0]);
        int i = 0;
        int length = keySnapshot.length;

        while (i < length) {
            String key = keySnapshot[i];
            Activity activity = activities.get(key);
            // Activities already finishing stay in the map until onActivityDestroyed removes them.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
                activities.remove(key);
            }

            ++i;
        }

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (activity instanceof JsWebViewActivity) {


            boolean nowVisible = true;
            this.currentKey = getActivityKey((JsWebViewActivity) activity);
            this.startedCount++;
            // Visible while more starts than stops have been seen: two starts and one stop give 2
            // > 1, so visible.
            if (this.startedCount <= this.stoppedCount) {
                nowVisible = false;
            }

            // The flag is written only when its value changes.
            if (this.visible == nowVisible) {
                return;
            } else {
                this.visible = nowVisible;
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        if (activity instanceof JsWebViewActivity) {

            boolean nowVisible = true;
            this.stoppedCount++;
            // One start and one stop give 1 <= 1, so not visible.
            if (this.startedCount <= this.stoppedCount) {
                nowVisible = false;
            }

            if (this.visible == nowVisible) {
                return;
            } else {
                this.visible = nowVisible;
            }
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof JsWebViewActivity) {
            this.currentKey = getActivityKey((JsWebViewActivity) activity);
            this.activities.put(getActivityKey((JsWebViewActivity) activity), activity);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (activity instanceof JsWebViewActivity) {
            this.activities.remove(getActivityKey((JsWebViewActivity) activity));
            // Current is cleared only when the destroyed activity is the current one, so
            // destroying a background activity keeps it.
            if (getActivityKey((JsWebViewActivity) activity).equals(currentKey)) {
                currentKey = null;
            }

            // The inner do-while skips entries whose key is not this exact activity object and
            // returns once the entries run out.
            Iterator entryIterator = this.destroyListeners.entrySet().iterator();

            while (true) {
                Map.Entry entry;
                do {
                    if (!entryIterator.hasNext()) {
                        return;
                    }

                    entry = (Map.Entry) entryIterator.next();
                } while (entry.getKey() != activity);

                Iterator listenerIterator = ((List) entry.getValue()).iterator();

                while (listenerIterator.hasNext()) {
                    OnActivityDestroyedListener listener = (OnActivityDestroyedListener) listenerIterator.next();
                    listener.onActivityDestroyed(activity);
                }

                // Removing through the iterator is allowed during iteration and ensures these
                // listeners fire only once.
                entryIterator.remove();
            }
        }
    }


    @Override
    public final void onActivityResumed(Activity activity) {
        if (activity instanceof JsWebViewActivity) {
            currentKey = getActivityKey((JsWebViewActivity) activity);
        }
    }

    public interface OnActivityDestroyedListener {
        void onActivityDestroyed(Activity activity);
    }

    public interface OnAppVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
