/*
 * Lets a dialog return a request code, result code and data to its host.
 */
package com.valroren.android.emojiconverter;

import android.content.Intent;

public interface DialogResultListener {
    void onDialogResult(int requestCode, int resultCode, Intent data);
}
