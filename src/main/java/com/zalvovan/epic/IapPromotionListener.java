/*
 * Listener that forwards every billing broadcast to Unity by calling OnIAPPromotionReceive on the
 * AndroidJavaClass object with an empty message.
 */
package com.zalvovan.epic;

import com.unity3d.player.UnityPlayer;

class IapPromotionListener implements IabBroadcastReceiver.IabBroadcastListener {
    final MainUnityPlayerActivity activity;

    IapPromotionListener(MainUnityPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receivedBroadcast() {
        UnityPlayer.UnitySendMessage("AndroidJavaClass", "OnIAPPromotionReceive", "");
    }
}
