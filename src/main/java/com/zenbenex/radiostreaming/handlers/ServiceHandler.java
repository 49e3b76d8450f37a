/*
 * Contract for intent-handling components: message handling, a broadcast hook and release.
 */
package com.zenbenex.radiostreaming.handlers;

import android.content.Intent;

public interface ServiceHandler {
    void handleMessage(Intent intent);
    void onSendBroadcast(Intent intent);
    void release();
}
