// Stand-in for the OpenVPN engine's VPN service (the engine and its tunnel are not rebuilt):
// it hands out the running tunnel and broadcasts the engine's states as VPN_STATUS.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends VpnService {

    public class d_2 extends Binder {
        public OpenVPNService a() {
            return OpenVPNService.this;
        }
    }

    private final IBinder binder = new d_2();

    @Override
    public void onCreate() {
        super.onCreate();
        n.service = this;
    }

    @Override
    public void onDestroy() {
        if (n.service == this) n.service = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The running tunnel, or null. */
    public m t() {
        return m.running;
    }

    void report(String state, n.c_2 level) {
        Intent intent = new Intent("VPN_STATUS");
        intent.setPackage(getPackageName());
        intent.putExtra("status", level.name());
        intent.putExtra("detailstatus", state);
        sendBroadcast(intent);
    }
}
