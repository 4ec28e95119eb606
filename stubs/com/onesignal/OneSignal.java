// Stand-in for the OneSignal push-notification SDK (com.onesignal, a push service): a plain
// stand-in that registers nothing. Written from its caller (MyApplication); only the members it uses.
package com.onesignal;

import android.content.Context;

public final class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    private OneSignal() {
    }

    /** Starts the init builder. */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static final class Builder {

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        /** Unsubscribe when notifications are disabled. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean value) {
            return this;
        }

        /** Init: registers nothing. */
        public void init() {
        }
    }
}
