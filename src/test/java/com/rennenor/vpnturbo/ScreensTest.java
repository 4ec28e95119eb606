/*
 * Tests the account, history and about screens. Each test writes the screen's inputs through
 * PrefsHelper or HistoryDatabase and then builds the activity, because the screens read those
 * inputs during setup; a screen built earlier keeps the old values. A history row with
 * connectedState and no disconnection time counts as the current connection, which cannot be
 * selected for deletion.
 */
package com.rennenor.vpnturbo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenor.vpnturbo.activities.AboutActivity;
import com.rennenor.vpnturbo.activities.AccountActivity;
import com.rennenor.vpnturbo.activities.HistoryVPNActivity;
import com.rennenor.vpnturbo.utility.AppConstants;
import com.rennenor.vpnturbo.utility.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.history.HistoryDatabase;
import app.model.ServerInfo;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final Context app = RuntimeEnvironment.getApplication();

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** "Paid User" and the plan for each product id; N/A without one. */
    @Test
    public void accountShowsPlan() {
        // The two arrays are parallel by index. Each plan starts with a space, so the full text
        // reads, for example, "Subscription Type :  3 Months".
        String[] ids = {"vpn_one_month", "vpn_three_month", "vpn_six_month", "vpn_one_year"};
        String[] plans = {" 1 Month", " 3 Months", " 6 Months", " 1 Year"};
        // The paid flag stays set while only the product id changes from one screen build to the
        // next.
        PrefsHelper.putBoolean(app, PrefsHelper.subscribeKey, true);
        for (int i = 0; i < 4; i++) {
            PrefsHelper.putString(app, PrefsHelper.subIdKey, ids[i]);
            Activity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
            assertEquals("Paid User", text(a, R.id.accountType));
            assertEquals("Subscription Type : " + plans[i], text(a, R.id.subscriptionType));
        }
        // With the flag off and an empty id, the screen shows no paid label and "N/A" for the
        // plan.
        PrefsHelper.putBoolean(app, PrefsHelper.subscribeKey, false);
        PrefsHelper.putString(app, PrefsHelper.subIdKey, "");
        Activity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertNotEquals("Paid User", text(a, R.id.accountType));
        assertEquals("Subscription Type : N/A", text(a, R.id.subscriptionType));
    }

    /** Empty state; newest first; row box, select-all and Clear; the current row can't be chosen. */
    @Test
    public void historyListSelectAndClear() {
        // Built on an empty database, the screen shows the no-data text and hides the list.
        Activity a = Robolectric.buildActivity(HistoryVPNActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.historyList).getVisibility());
        HistoryDatabase db = new HistoryDatabase(app);
        String[][] rows = {{"jp", "10.0.0.1"}, {"us", "10.0.0.2"}, {"de", "10.0.0.3"}};
        for (int i = 0; i < 3; i++) {
            ServerInfo e = new ServerInfo();
            e.setCountryCode(rows[i][0]);
            e.setIpAddress(rows[i][1]);
            e.setConnectionTime(AppConstants.dateFormat.format(new Date()));
            // The third row has no disconnection time and the connected state, which makes it the
            // current connection.
            e.setDisconnectionTime(i == 2 ? "" : AppConstants.dateFormat.format(new Date()));
            e.setConnectionState(i == 2 ? AppConstants.connectedState : 0);
            db.addEntry(e);
        }
        // A new screen is built so it reads the three rows just added.
        a = Robolectric.buildActivity(HistoryVPNActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.historyList);
        View current = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("10.0.0.3", ((TextView) current.findViewById(R.id.txtIpAddress)).getText().toString());
        CheckBox box = current.findViewById(R.id.checkBox);
        // Checking the current row is refused with a toast, and its box stays unchecked.
        box.performClick();
        assertEquals("You can not delete currently connected history !!!", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        View buttons = a.findViewById(R.id.buttonsLayout);
        assertEquals(View.GONE, buttons.getVisibility());
        // Checking any other row shows the buttons layout that holds Clear.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox).performClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // The activity-level view with this id acts as select-all. Clear then asks for
        // confirmation, and confirming deletes every row except the current one.
        a.findViewById(R.id.checkBox).performClick();
        a.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, db.getAllEntries().size());
        assertEquals("10.0.0.3", db.getAllEntries().get(0).getIpAddress());

        // Select-all shows Clear even when the last row is the current connection.
        ServerInfo ended = new ServerInfo();
        ended.setCountryCode("fr");
        // The new row has only a country, and being newest it is listed first, ahead of the
        // connected row.
        db.addEntry(ended);
        a = Robolectric.buildActivity(HistoryVPNActivity.class).setup().get();
        a.findViewById(R.id.checkBox).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonsLayout).getVisibility());
    }

    /** App name with installed version, the title, and back finishes. */
    @Test
    public void aboutShowsVersion() {
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text joins the app name and the installed package's version name, separated
        // by a newline.
        assertEquals("VPN Turbo \n(v1.0)", text(a, R.id.version_tv));
        assertEquals("About VPN Turbo", text(a, R.id.title));
        // The back arrow only finishes the screen.
        a.findViewById(R.id.back_iv).performClick();
        assertTrue(a.isFinishing());
    }
}
