/*
 * Tests the main screen's timer, its reset button, the navigation drawer and back handling. open()
 * builds MainActivity as a free user or a subscriber and waits for the loading dialog to close.
 * connectAndReadTimer taps connect and reads the timer text, and settle() steps the drawer's slide
 * by drawing frames. A null prepare result means VPN permission counts as already granted, so
 * connect needs no permission screen.
 */
package com.rennenor.vpnturbo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rennenor.vpnturbo.activities.AboutActivity;
import com.rennenor.vpnturbo.activities.AccountActivity;
import com.rennenor.vpnturbo.activities.HistoryVPNActivity;
import com.rennenor.vpnturbo.activities.MainActivity;
import com.rennenor.vpnturbo.utility.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        ShadowVpnService.setPrepareResult(null);
    }

    /**
     * For a subscriber, the store gets a yearly purchase and the flag is set, both before the
     * activity exists. Without the purchase, the startup inventory check would clear the flag
     * again.
     */
    private void open(boolean subscriber) throws Exception {
        if (subscriber) {
            Host.store.addPurchase("vpn_one_year");
            PrefsHelper.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), PrefsHelper.subscribeKey, true);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This relies on the screen having shown its loading dialog at startup. It waits up to ten
        // seconds of real time for the dialog to close.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String connectAndReadTimer() throws Exception {
        activity.findViewById(R.id.img_connect).performClick();
        // Three seconds of looper time let the connect steps finish. The short real sleep and the
        // second idle let work from other threads post and then run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.timerTextView)).getText().toString();
    }

    /** Lets the drawer's slide run: it advances on each drawing pass. */
    private void settle() {
        // A 1×1 canvas is enough, because the drawing pass is only there to advance the slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 rounds of 20 ms give 800 ms of looper time for the drawer to finish opening or
        // closing.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** A free user's timer counts down from 30 minutes; reset is refused when free or unconnected. */
    @Test
    public void freeTimerCountsDown() throws Exception {
        open(false);
        assertEquals("Count Down : ", ((TextView) activity.findViewById(R.id.timerTextViewOnly)).getText().toString());
        // Before any connection, reset is refused with the not-connected toast, whatever the plan.
        activity.findViewById(R.id.img_reload).performClick();
        assertEquals("You are not connected with any server !!!", ShadowToast.getTextOfLatestToast());
        // The countdown starts at 00:30:00, and connecting takes a few seconds, so the text reads
        // like 00:29:57.
        assertTrue(connectAndReadTimer().startsWith("00:29:5"));
        // Once connected, a free user still cannot reset, now with the not-subscribed toast.
        activity.findViewById(R.id.img_reload).performClick();
        assertEquals("You are not subscribed user for countdown reset !!!", ShadowToast.getTextOfLatestToast());
    }

    /** A subscriber's timer counts up from zero, and reset asks first. */
    @Test
    public void subscriberTimerCountsUpAndResets() throws Exception {
        open(true);
        assertEquals("Timer : ", ((TextView) activity.findViewById(R.id.timerTextViewOnly)).getText().toString());
        // A subscriber counts up from 00:00:00, so only a few seconds have passed, for example
        // 00:00:03.
        assertTrue(connectAndReadTimer().startsWith("00:00:0"));
        activity.findViewById(R.id.img_reload).performClick();
        // The reset confirmation is the platform AlertDialog, fetched through ShadowAlertDialog
        // rather than the appcompat dialog used elsewhere.
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
    }

    /** Each drawer row starts its screen or intent, and the drawer closes. */
    @Test
    public void drawerRows() throws Exception {
        open(false);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        ListView list = activity.findViewById(R.id.navigationList);
        // The first three rows start activities and are matched by class name. The last three are
        // matched by intent action.
        String[] expected = {AccountActivity.class.getName(), HistoryVPNActivity.class.getName(), AboutActivity.class.getName(),
                Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_CHOOSER};
        for (int row = 0; row < expected.length; row++) {
            // The drawer is reopened for every row because each item click closes it.
            activity.findViewById(R.id.homeNave).performClick();
            settle();
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            // The item click passes no view, with position and id both equal to the row.
            list.performItemClick(null, row, row);
            settle();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[row], row < 3 ? started.getComponent().getClassName() : started.getAction());
            // Row 3's send intent carries the support address as the first EXTRA_EMAIL entry, and
            // row 4's view intent carries the app's store page as data.
            if (row == 3) assertEquals("support@mail.example", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            if (row == 4) assertEquals("https://play.google.com/store/apps/details?id=com.rennenor.vpnturbo", started.getDataString());
        }
    }

    /** Back closes an open drawer, else the rate dialog's "No, Thanks" finishes. */
    @Test
    public void backClosesDrawerThenAsksToRate() throws Exception {
        open(false);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // Opening without animation makes the drawer open at once, so the first back press has an
        // open drawer to close.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and leaves the activity running.
        assertFalse(activity.isFinishing());
        // With the drawer closed, back shows the rate dialog. Its negative button must finish the
        // activity.
        activity.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
