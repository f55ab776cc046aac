/*
 * Telephony listener that forwards each signal-strength change to an SDK listener as a parameter
 * bag.
 */
package com.lanvelor.fnsdk.core.util;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

/**
 * Calls the listener with the signal level (0 to 4) each time the signal strength changes.
 */
public class PhoneSignalStateListener extends PhoneStateListener {

    private final SsjjFNListener listener;

    public PhoneSignalStateListener(SsjjFNListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // Without a listener or a reading, nothing is reported.
        if (listener != null && signalStrength != null) {
            SsjjFNParams params = new SsjjFNParams();
            // The level is sent as text, for example "3".
            params.put("phoneSignalLevel", String.valueOf(signalStrength.getLevel()));
            // The code is always 0 here; no failure is reported through this callback.
            listener.onCallback(0, "get phoneSignalLevel success", params);
        }
    }
}
