/*
 * Broadcast receiver that logs the key event and action of each intent it receives, taking the
 * KeyEvent from EXTRA_KEY_EVENT, which is null when the intent carries none.
 */
package com.zenbenex.radiostreaming.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteControlClientReceiver extends BroadcastReceiver {

    private static final String TAG = "mythou_ACTION_MEDIA_BUTTON";
    private static long mHeadsetDownTime;// 按下时间
    private static long mHeadsetUpTime; // 弹起时间

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        Log.e("RemoteControlClientReceiver", ""+event);
        Log.e("action",""+intentAction);
        intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON);
    }

}
