// Stand-in for androidx appcompat's AlertDialog.Builder: hands on to the framework's AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder {
        private final android.app.AlertDialog.Builder b;

        /**
         * Only this constructor and four setters exist here. The appcompat Builder has many more,
         * and its show returns an appcompat AlertDialog.
         */
        public Builder(Context context, int themeResId) {
            b = new android.app.AlertDialog.Builder(context, themeResId);
        }

        public Builder setIcon(int iconId) {
            b.setIcon(iconId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            b.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            b.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            b.setPositiveButton(text, listener);
            return this;
        }

        /** Returns the framework dialog that is shown. */
        public android.app.AlertDialog show() {
            return b.show();
        }
    }
}
