/*
 * Builds, per call, what MainActivity expects from the system. On the first call it starts a local
 * server-list server and points the app at it through the vpnturbo.serverListUrl property. It then
 * creates the VPN service and a fresh billing store, and registers both with the shadow
 * application, so a bindService with the matching intent connects to them. Call it before building
 * any activity that binds these services.
 */
package com.rennenor.vpnturbo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.rennenor.vpnturbo.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.blinkt.openvpn.core.OpenVPNService;
import listservice.ServerListServer;

/**
 * Plays the OS's part for a run: the server-list stand-in on this machine, the app's VPN service
 * and the Play Store's billing stand-in bound as the OS would bind them.
 */
public final class Host {
    /**
     * Started once, on port 0 so the system picks a free port, and kept for every later call.
     */
    private static ServerListServer listServer;
    /**
     * A new store on every start, so purchases added by one test disappear for the next.
     */
    public static BillingStore store;
    public static OpenVPNService vpn;

    public static void start() throws Exception {
        if (listServer == null) listServer = ServerListServer.start(0);
        // The property is reset on each call because a test may change it to make the list load
        // fail.
        System.setProperty("vpnturbo.serverListUrl", listServer.url());
        // A static field keeps its value between tests in the same JVM, so the connection flag is
        // cleared here.
        MainActivity.connected = false;
        Application app = RuntimeEnvironment.getApplication();
        vpn = Robolectric.setupService(OpenVPNService.class);
        if (vpn.t() != null) vpn.t().b(false);
        // Unbinding then does not call onServiceDisconnected on the app's connection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Binding succeeds only for an intent equal to this one, so the action must match the one
        // the app uses.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, OpenVPNService.class).setAction("START_SERVICE"),
                new ComponentName(app, OpenVPNService.class), vpn.onBind(null));
        store = new BillingStore();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingStore.class.getName()), store);
    }
}
