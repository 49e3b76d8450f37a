/*
 * Relays phone call state changes to a CallStateListener: idle calls onIdle, off-hook calls
 * onOffHook and ringing calls onCall, while any other state reaches only the base class.
 */
package com.zenbenex.radiostreaming.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallListener extends PhoneStateListener {
    /**
     * Must be non-null, since onCallStateChanged calls it without a check.
     */
    CallStateListener listener;

    public CallListener(CallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                listener.onIdle();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                listener.onOffHook();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                listener.onCall();
                break;
            default:
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }

    public interface CallStateListener {
        void onIdle();

        void onOffHook();

        void onCall();
    }
}
