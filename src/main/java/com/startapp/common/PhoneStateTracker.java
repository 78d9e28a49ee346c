/*
 * Tracks the device's signal strength in one process-wide instance whose state string holds the
 * latest reported level or a status code. initialize creates the instance once, then starts a
 * thread that prepares a Looper, registers a listener for signal-strength changes and loops so
 * callbacks arrive there. Each callback writes into state, which getState returns; stop
 * unregisters by passing LISTEN_NONE.
 */
package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class PhoneStateTracker {

    /**
     * Null until initialize runs, so getInstance returns null before then.
     */
    private static volatile PhoneStateTracker instance;

    private volatile PhoneStateListener listener = null;

    // Status code; set to "e107" if registering the listener fails
    volatile String state = "e106";

    public PhoneStateTracker() {
    }

    public final void stop(final Context context) {
        listen(context, PhoneStateListener.LISTEN_NONE);
    }

    private void listen(Context context, int events) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(listener, events);
    }

    public static synchronized void initialize(final Context context) {
        if (instance == null) {
            instance = new PhoneStateTracker();
            // The listener needs a Looper, so it is registered on its own thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        // Reading the instance here works because it was assigned before this
                        // thread started.
                        PhoneStateTracker tracker = getInstance();
                        tracker.listener = new MyPhoneStateListener(tracker);
                        tracker.listen(context, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    } catch (Throwable e) {
                        getInstance().state = "e107";
                    }
                    // Blocks for the thread's lifetime, even when registration failed.
                    Looper.loop();
                }
            }).start();
        }
    }

    public static PhoneStateTracker getInstance() {
        return instance;
    }

    public final String getState() {
        return state;
    }

    private static final class MyPhoneStateListener extends PhoneStateListener {

        private final PhoneStateTracker tracker;

        public MyPhoneStateListener(PhoneStateTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Replaces any status code with the level as text; for example, level 3 is stored as
            // "3".
            tracker.state = String.valueOf(signalStrength.getLevel());
        }
    }

}
