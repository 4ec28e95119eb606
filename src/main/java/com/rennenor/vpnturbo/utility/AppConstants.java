/*
 * Holds shared mutable statics: a status label, the integer codes 1 and 0 for connected and
 * disconnected, a thirty-minute interval, and a day-month-year time format.
 */
package com.rennenor.vpnturbo.utility;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class AppConstants
{
    public static String connectionStatus = "Connected";
    public static int connectedState = 1;
    public static int disconnectedState = 0;
    public static long intervalMinutes = 30l;
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
}
