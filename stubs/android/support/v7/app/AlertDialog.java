/*
 * Stand-in for the support library's AlertDialog, with the short member names that the app
 * calls. It hands on to the platform's android.app.AlertDialog.Builder.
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

        /** Sets the title. */
        public Builder a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** Sets the message. */
        public Builder b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog b() {
            dialog = builder.create();
            return dialog;
        }

        /** Shows the dialog, creating it first if b() was not called. */
        public android.app.AlertDialog c() {
            if (dialog == null) {
                b();
            }
            dialog.show();
            return dialog;
        }
    }
}
