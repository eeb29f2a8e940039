/*
 * Tests TouchTimingMonitor.init on a started activity and in SDK mode, reading and resetting the
 * class's static fields through reflection. The first test checks that a second init keeps the
 * same static executor and that clicks still reach each button's own listener. The second clears
 * the initialized flag and ActivityHolder's current activity, so init runs with no activity at
 * all.
 */
package com.talratia.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TouchTimingMonitorTest {

    @Test
    public void initWiresAStartedActivityAndASecondCallOnlyRewires() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        // An array, so the click lambdas can share and change one counter.
        final int[] clicks = {0};
        for (int i = 0; i < 2; i++) {
            Button button = new Button(activity);
            button.setOnClickListener(v -> clicks[0]++);
            layout.addView(button);
        }
        activity.setContentView(layout);

        TouchTimingMonitor monitor = new TouchTimingMonitor();
        assertTrue(monitor.init(activity, 100, false));
        Field executor = TouchTimingMonitor.class.getDeclaredField("executor");
        executor.setAccessible(true);
        // get(null) works because executor is static; the instance from the first init is kept for
        // comparison.
        Object first = executor.get(null);

        assertTrue(monitor.init(activity, 500, false));
        // The same object after the second init shows that a repeated call does not build a new
        // executor, even with the different value of 500.
        assertSame(first, executor.get(null));
        layout.getChildAt(0).performClick();
        layout.getChildAt(1).performClick();
        // Two clicks give 2, not more, so each click still runs its button's listener exactly once
        // after two inits.
        assertEquals(2, clicks[0]);
    }

    @Test
    public void sdkModeInitBeforeAnyActivityStillSucceeds() throws Exception {
        Field initialized = TouchTimingMonitor.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Clears the static flags so that init takes its first-time path rather than the rewire
        // path.
        initialized.set(null, false);
        Field current = com.talratia.taz.app.ActivityHolder.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        current.set(null, null);

        // Passes the Application as the context, with SDK mode set to true.
        assertTrue(new TouchTimingMonitor().init(org.robolectric.RuntimeEnvironment.getApplication(), 100, true));
    }
}
