/*
 * Application subclass that publishes itself through a static getInstance for code without a
 * Context. It installs multidex, starts OneSignal push and creates the AdsManager.
 */
package com.rennenor.vpnturbo.utility;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;

public class MyApplication extends Application {

   private static MyApplication instance;

   public static MyApplication getInstance() {
       return instance;
   }
   @Override
   protected void attachBaseContext(Context base) {
       super.attachBaseContext(base);
       androidx.multidex.MultiDex.install(this);

   }

   @Override
   public void onCreate() {
       super.onCreate();
       // Set before the rest of the setup, so anything calling getInstance during startup receives
       // this object.
       instance = this;
         OneSignal.Builder oneSignalBuilder = OneSignal.startInit(this);
        // Notifications that arrive while the app is in focus are still shown as system
        // notifications, and the user is unsubscribed when notifications are disabled.
        oneSignalBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignalBuilder.init();
        new AdsManager(this);
   }
}
