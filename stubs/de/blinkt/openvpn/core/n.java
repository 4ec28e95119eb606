// Stand-in for the OpenVPN engine's status log (the engine is a device and is not rebuilt).
// Each posted state goes to the running OpenVPNService, which broadcasts it to the app.
package de.blinkt.openvpn.core;

import android.util.Log;

public class n {
    public enum c_2 {
        START, WAITING_FOR_USER_INPUT, NONETWORK, CONNECTING_NO_SERVER_REPLY_YET,
        CONNECTING_SERVER_REPLIED, CONNECTED, AUTH_FAILED, NOTCONNECTED
    }

    private static c_2 lastLevel = c_2.NOTCONNECTED;
    static OpenVPNService service;

    public static void C(String state, String message, int resId, c_2 level) {
        lastLevel = level;
        Log.i("VpnStatus", state + " " + message);
        if (service != null) service.report(state, level);
    }

    public static void j(int resId) {
        Log.e("VpnStatus", "error " + resId);
    }

    /** Whether a VPN is active: anything since the last NOTCONNECTED. */
    public static boolean h() {
        return lastLevel != c_2.NOTCONNECTED;
    }
}
