/*
 * Tests the PhoneStateTracker singleton against Robolectric's shadow telephony service. Each test
 * clears the static instance and then calls initialize. Listener registration happens off the test
 * thread, so each test waits on a condition before checking getState. Signal readings pushed
 * through the shadow change that state until stop is called.
 */
package com.startapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateTrackerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony =
            shadowOf(application.getSystemService(TelephonyManager.class));

    @Before
    public void clearInstance() {
        // Without this reset, initialize would keep the tracker from an earlier test, and its
        // state and listener would carry over.
        ReflectionHelpers.setStaticField(PhoneStateTracker.class, "instance", null);
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, and returns silently on timeout, so the
     * assertion that follows reports the failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    /** LTE at -110 dBm is level 1, at -80 dBm level 4. */
    private void send(int rsrp) {
        // The shadow hands the reading straight to the registered listener, so the new state can
        // be asserted right after this call.
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build());
    }

    @Test
    public void reportsEachReadingUntilStopped() throws InterruptedException {
        PhoneStateTracker.initialize(application);
        PhoneStateTracker tracker = PhoneStateTracker.getInstance();
        // A second initialize must keep the existing instance rather than replace it.
        PhoneStateTracker.initialize(application);
        assertSame(tracker, PhoneStateTracker.getInstance());
        await(() -> telephony.getListener() != null);
        // Once registered but before any reading arrives, the state reads "e106".
        assertEquals("e106", tracker.getState());
        send(-110);
        assertEquals("1", tracker.getState());
        send(-80);
        assertEquals("4", tracker.getState());
        tracker.stop(application);
        send(-110);
        // After stop, further readings leave the last reported level in place.
        assertEquals("4", tracker.getState());
    }

    @Test
    public void failedRegistrationGivesE107() throws InterruptedException {
        // With no telephony service, registration fails and the state becomes "e107"
        // asynchronously, hence the wait.
        shadowOf(application).setSystemService(Context.TELEPHONY_SERVICE, null);
        PhoneStateTracker.initialize(application);
        await(() -> "e107".equals(PhoneStateTracker.getInstance().getState()));
        assertEquals("e107", PhoneStateTracker.getInstance().getState());
    }
}
