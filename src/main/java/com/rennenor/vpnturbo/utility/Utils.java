/*
 * Static helpers for a raised toast, cancelling the connection notification, restoring
 * subscription state from Play Billing purchases, mapping signal state and country codes to names,
 * checking connectivity and loading flag images with Glide. Several use MyApplication.getInstance,
 * so the application must be created first.
 */
package com.rennenor.vpnturbo.utility;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.billing.InAppBillingService;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.activities.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static void showToast(String message) {
        Display display = ((WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // A fifth of the screen height lifts the toast off the bottom; for example, a 1920 px tall
        // display gives 384 px.
        int y = (outMetrics.heightPixels / 5);
        Toast toast = Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, y);
        toast.show();
    }
    public static void cancelNotification(Context context) {

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted under this fixed id and clears MainActivity's connected
        // flag.
        mNotifyMgr.cancel(8081995);
        MainActivity.connected = false;
    }
    public static void checkSubscriptions(Activity mActivity, InAppBillingService mService) {
        try {
            // Cleared first, so the flag stays false unless a current purchase matches one of the
            // four subscription SKUs.
            PrefsHelper.putBoolean(mActivity, PrefsHelper.subscribeKey, false);
            ArrayList<String> skuList = new ArrayList();
            skuList.add(mActivity.getResources().getString(R.string.vpnonemonth));
            skuList.add(mActivity.getResources().getString(R.string.vpnthreemonth));
            skuList.add(mActivity.getResources().getString(R.string.vpnsixmonth));
            skuList.add(mActivity.getResources().getString(R.string.vpnoneyear));

            // Queries owned subscriptions of this package through Billing API version 3; a null
            // Bundle is caught as a NullPointerException and leaves the flag false.
            Bundle ownedItems = mService.getPurchases(3, "com.rennenor.vpnturbo", "subs", null);
            ArrayList<String> list = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            JSONArray mArray = new JSONArray(list);
            for (int i = 0; i < mArray.length(); i++) {
                // A purchase string that is not valid JSON throws from here into the outer catch
                // and ends the loop; only missing fields inside the inner try skip just that
                // entry. When several purchases match, the last one's time and id are kept.
                JSONObject obj = new JSONObject(list.get(i));
                try {
                    if (skuList.contains(obj.getString("productId"))) {
                        PrefsHelper.putBoolean(mActivity, PrefsHelper.subscribeKey, true);
                        PrefsHelper.putString(mActivity, PrefsHelper.subTimeKey, obj.getString("purchaseTime"));
                        PrefsHelper.putString(mActivity, PrefsHelper.subIdKey, obj.getString("productId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public static String getConnectionIconName(int state) {
        String array[] = new String[]{"ic_connect_inactive", "ic_connect_bad", "ic_connect_good", "ic_connect_excellent"};
        // state must be 0 to 3, so 2 gives "ic_connect_good"; any other value throws
        // ArrayIndexOutOfBoundsException.
        return array[state];
    }
    public static String getCountryName(String countryCode) {
        // The code is uppercased and named in the device's default locale, so "de" gives "Germany"
        // on an English device.
        Locale obj = new Locale("", countryCode.toUpperCase());
        return obj.getDisplayCountry();
    }
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static void loadFlag(Context context, String filename, ImageView image) {
        // The default flag shows while loading and on failure, and both source and resized images
        // are cached on disk.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_flag)
                .error(R.drawable.default_flag)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        // The address is built by inserting filename as a path segment ahead of a fixed 64-pixel
        // image path.
        Glide.with(context).load("https://www.countryflags.io/"+filename+"/shiny/64.png")
                .apply(options)
                .into(image);
    }
}
