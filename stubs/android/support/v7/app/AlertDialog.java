// Stand-in for appcompat-v7's AlertDialog, which no registry reached here serves:
// its Builder hands on to the platform's android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    /**
     * Its create() gives a platform android.app.AlertDialog, unlike appcompat's Builder, which
     * gives appcompat's own AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
