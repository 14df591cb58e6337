/*
 * Runnable that copies its text to the system clipboard through the activity's shared static
 * context; copyToClipboard posts it to the UI thread.
 */
package com.zalvovan.epic;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

class ClipboardCopier implements Runnable {
    private final String text;

    ClipboardCopier(String str) {
        this.text = str;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void run() {
        ClipboardManager clipboardManager = (ClipboardManager) MainUnityPlayerActivity.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // API 11 and later store a plain-text ClipData labeled LABEL, while older devices use the
        // legacy setText call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("LABEL", this.text));
        } else {
            clipboardManager.setText(this.text);
        }
    }
}
