/*
 * Stand-in for the support library's AlertDialog, with the builder members that the app calls.
 * It hands on to the platform's android.app.AlertDialog.Builder.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;
        private android.app.AlertDialog dialog;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public android.app.AlertDialog create() {
            dialog = builder.create();
            return dialog;
        }

        /** Shows the dialog, creating it first if create() was not called. */
        public android.app.AlertDialog show() {
            // Unlike the support library, whose show() builds a fresh dialog on each call, this
            // reuses the dialog that create() last made.
            if (dialog == null) {
                create();
            }
            dialog.show();
            return dialog;
        }
    }
}
