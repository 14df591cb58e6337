/*
 * Runnable that shows a short toast with its text, using the activity's shared static context.
 */
package com.zalvovan.epic;

import android.widget.Toast;

class ToastShower implements Runnable {
    private final String message;

    ToastShower(String msg) {
        this.message = msg;
    }

    @Override
    public void run() {
        Toast.makeText(MainUnityPlayerActivity.context, this.message, Toast.LENGTH_SHORT).show();
    }
}
