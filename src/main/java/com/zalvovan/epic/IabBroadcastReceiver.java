/*
 * Broadcast receiver that forwards each broadcast it gets to an optional listener and ignores the
 * intent's contents; MainUnityPlayerActivity registers it with an IapPromotionListener.
 */
package com.zalvovan.epic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends
		BroadcastReceiver {
	
	public interface IabBroadcastListener {
        void receivedBroadcast();
    }
	
	private final IabBroadcastReceiver.IabBroadcastListener listener;
	
	/**
	 * No listener is set here, so onReceive does nothing.
	 */
	public IabBroadcastReceiver() {
		listener = null;
	}
	
	public IabBroadcastReceiver(IabBroadcastReceiver.IabBroadcastListener listener){
		this.listener = listener;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(listener != null)
		listener.receivedBroadcast();

	}

}
