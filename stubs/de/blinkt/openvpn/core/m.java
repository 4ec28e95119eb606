// Stand-in for the OpenVPN engine's tunnel (the engine and the tunnel device are not rebuilt):
// a started tunnel goes START, then connecting, then CONNECTED; stopping it gives NOTCONNECTED.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import vpn.profile.VpnProfile;

public class m {
    static m running;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void f(final VpnProfile profile, Context context) {
        if (running != null) running.b(true);
        final m tunnel = new m();
        running = tunnel;
        k.connectedProfile = profile;
        n.C("START", "", 0, n.c_2.START);
        tunnel.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                n.C("WAIT", profile.remoteHost, 0, n.c_2.CONNECTING_NO_SERVER_REPLY_YET);
            }
        }, 500);
        tunnel.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                n.C("CONNECTED", "SUCCESS," + profile.remoteHost, 0, n.c_2.CONNECTED);
            }
        }, 1500);
    }

    /** Stops the tunnel. */
    public void b(boolean replaceConnection) {
        handler.removeCallbacksAndMessages(null);
        if (running == this) running = null;
        n.C("NOPROCESS", "", 0, n.c_2.NOTCONNECTED);
    }
}
