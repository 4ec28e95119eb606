/*
 * Tests the main screen's connect flow against the services Host binds. This covers loading the
 * server list, connecting to the default server, engine status broadcasts, recreation and
 * lifecycle, failed and offline loads, the disconnect dialog, a chosen server and the VPN
 * permission. openWithList and waitForList build the activity and wait for the loading dialog to
 * close. click() taps a view and then runs three seconds of looper time, which these tests rely on
 * to reach the Connected state.
 */
package com.rennenor.vpnturbo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rennenor.vpnturbo.activities.MainActivity;
import com.rennenor.vpnturbo.activities.ServersActivity;
import com.rennenor.vpnturbo.utility.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.history.HistoryDatabase;
import app.history.ServerRepository;
import app.model.ServerInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        ShadowVpnService.setPrepareResult(null);
    }

    /**
     * The controller is returned so tests can drive pause, stop, restart, recreate and destroy
     * themselves.
     */
    private ActivityController<MainActivity> openWithList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitForList();
        return controller;
    }

    private void waitForList() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // This relies on the loading dialog shown at create. It polls for up to ten seconds of
        // real time for it to close.
        while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** The engine's no-process status doesn't hold the main thread, and a live tunnel stays shown. */
    @Test
    public void noProcessStatusDoesNotBlock() throws Exception {
        openWithList();
        click(R.id.img_connect);
        // The broadcast goes only to this package, with status CONNECTED and detail NOPROCESS.
        activity.sendBroadcast(new Intent("VPN_STATUS").setPackage(activity.getPackageName())
                .putExtra("status", "CONNECTED").putExtra("detailstatus", "NOPROCESS"));
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling must return within one real second. A handler that waited on the main thread
        // would fail this check.
        assertTrue(System.currentTimeMillis() - start < 1000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Connected", text(R.id.txt_status));
    }

    /** Recreated while connecting, the screen takes the engine's later states without a chosen server. */
    @Test
    public void recreatedWhileConnecting() throws Exception {
        ActivityController<MainActivity> controller = openWithList();
        // After the tap only queued tasks run, with no added looper time, so the connection is
        // still in progress when the activity is recreated.
        activity.findViewById(R.id.img_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The new instance has no chosen server, so it stays on Connect instead of following the
        // engine.
        assertEquals("Connect", text(R.id.txt_status));
    }

    /** The timer stops with the screen that runs it. */
    @Test
    public void timerStopsWithScreen() throws Exception {
        ActivityController<MainActivity> controller = openWithList();
        click(R.id.img_connect);
        // The view is read after destroy. The text must stay the same over a 1.5 s real wait,
        // longer than one second of timer ticks.
        controller.pause().stop().destroy();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(R.id.timerTextView);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(R.id.timerTextView));
    }

    /** The served list fills the store behind the progress; connect uses the default server. */
    @Test
    public void loadsListThenConnectsToDefaultServer() throws Exception {
        // Only create() runs, so the progress dialog can be checked before start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ArrayList<View> label = new ArrayList<>();
        progress.getWindow().getDecorView().findViewsWithText(label, "Loading servers...", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, label.size());
        activity = controller.start().resume().visible().get();
        waitForList();
        assertFalse(progress.isShowing());
        // Eight servers come from the served list and must be stored in the repository once
        // loading finishes.
        assertEquals(8, new ServerRepository(activity).getAllServers().size());

        click(R.id.img_connect);
        assertEquals("Connected", text(R.id.txt_status));
        assertEquals("203.0.113.10", text(R.id.ipAddressTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countries).getVisibility());
        // A single connect writes exactly one history row, holding the default server's country
        // and IP.
        List<ServerInfo> history = new HistoryDatabase(activity).getAllEntries();
        assertEquals(1, history.size());
        assertEquals("jp", history.get(0).getCountryCode());
        assertEquals("203.0.113.10", history.get(0).getIpAddress());
        assertTrue(MainActivity.connected);
    }

    /** Connected, leaving the main screen and coming back keeps the status, IP, history row and timer. */
    @Test
    public void connectionSurvivesLeavingMainScreen() throws Exception {
        ActivityController<MainActivity> controller = openWithList();
        click(R.id.img_connect);
        // Stopping and restarting must keep the bound service's state. The real sleep lets the
        // rebinding reply arrive before the final idle.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.restart().resume();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Connected", text(R.id.txt_status));
        assertEquals("203.0.113.10", text(R.id.ipAddressTextView));
        List<ServerInfo> history = new HistoryDatabase(activity).getAllEntries();
        assertEquals(1, history.size());
        assertEquals(AppConstants.connectedState, history.get(0).getConnectionState());
        // The timer still counts down from 30 minutes, so it reads 00:29: after the connect time
        // and the two one-second idles.
        assertTrue(text(R.id.timerTextView), text(R.id.timerTextView).startsWith("00:29:"));
    }

    /** A failed load with no servers says so (and connect has no profile); offline, a warning closes the app. */
    @Test
    public void offlineAndFailedLoads() throws Exception {
        // The added suffix makes the list request fail, as the toast below expects. Host.start
        // restores the property for the next test.
        System.setProperty("vpnturbo.serverListUrl", System.getProperty("vpnturbo.serverListUrl") + "missing");
        openWithList();
        assertEquals("Server loading failed, please try again later !!!", ShadowToast.getTextOfLatestToast());
        click(R.id.img_connect);
        // With no servers loaded, connect has no profile and shows the profile error.
        assertEquals(activity.getString(R.string.server_error_loading_profile), ShadowToast.getTextOfLatestToast());
        Context app = RuntimeEnvironment.getApplication();
        // Without an active network, a newly built screen shows a warning whose positive button
        // finishes it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** The disconnect dialog's Cancel keeps the connection, Disconnect ends it. */
    @Test
    public void disconnectDialog() throws Exception {
        openWithList();
        click(R.id.img_connect);
        // Tapping connect while connected opens the disconnect dialog instead of connecting again.
        click(R.id.img_connect);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("Connected", text(R.id.txt_status));

        // The faster-server row also asks first while connected. Choosing Disconnect ends the
        // tunnel and then opens ServersActivity.
        click(R.id.ll_faster_server);
        ShadowDialog.getLatestDialog().findViewById(R.id.disconnect).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Connect", text(R.id.txt_status));
        assertEquals("0.0.0.0", text(R.id.ipAddressTextView));
        assertFalse(MainActivity.connected);
        assertEquals(ServersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A chosen server whose profile can't be read shows the profile error; the VPN permission is awaited. */
    @Test
    public void badProfileAndPermission() throws Exception {
        openWithList();
        click(R.id.ll_faster_server);
        // Tapping the row while unconnected starts server selection for a result. The same request
        // intent is answered twice below.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The FR choice has a profile that can't be read, so only the error toast follows.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("country", "FR"));
        assertEquals(activity.getString(R.string.server_error_loading_profile), ShadowToast.getTextOfLatestToast());

        // A non-null prepare result means permission is needed. The app starts that intent for a
        // result and stays on Connect until RESULT_OK comes back.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PERMISSION"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("country", "US"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Connect", text(R.id.txt_status));
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.PERMISSION", permission.getAction());
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Connected", text(R.id.txt_status));
        assertEquals("203.0.113.20", text(R.id.ipAddressTextView));
    }
}
