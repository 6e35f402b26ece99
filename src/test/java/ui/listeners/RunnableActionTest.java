/*
 * Checks that RunnableAction recreates a live activity but leaves a finishing one alone, counting
 * onCreate calls on a static counter.
 */
package ui.listeners;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunnableActionTest {
    public static class CountingActivity extends ComponentActivity {
        /**
         * Static, so it counts across both activities and the recreated instance, and it must be
         * reset at the start of the test.
         */
        static int created;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            created++;
        }
    }

    @Test
    public void recreateRelaunchesAnActivityUnlessItIsFinishing() {
        CountingActivity.created = 0;
        CountingActivity activity = Robolectric.buildActivity(CountingActivity.class).setup().get();
        new RunnableAction(3, activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        // One create from setup plus one from the recreation gives 2.
        assertEquals(2, CountingActivity.created);

        CountingActivity finishing = Robolectric.buildActivity(CountingActivity.class).setup().get();
        finishing.finish();
        new RunnableAction(3, finishing).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The second activity's setup brings the count to 3; the finishing activity is not
        // recreated, so the count stays there.
        assertEquals(3, CountingActivity.created);
    }
}
