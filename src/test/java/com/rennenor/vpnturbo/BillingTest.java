/*
 * Robolectric tests of the app's billing flow against the billing service that Host binds: store
 * prices reaching the purchase screen, an owned subscription setting the subscription preferences,
 * plan taps failing when unpaid or offline, and BillingHelper's setup and inventory query. Every
 * test starts with Host.start, which builds a new empty BillingStore, so purchases added in one
 * test do not carry into the next. Billing replies arrive from other threads, so each test polls
 * with idle() until its condition holds or a five-second deadline passes.
 */
package com.rennenor.vpnturbo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.rennenor.vpnturbo.activities.InAppPurchaseActivity;
import com.rennenor.vpnturbo.activities.MainActivity;
import com.rennenor.vpnturbo.utility.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.vpn.core.billing.BillingHelper;
import app.vpn.core.billing.BillingResult;
import app.vpn.core.billing.Inventory;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * KEYS, PRICES and VIEWS are parallel: index i names the intent extra, the text expected in
     * it, and the purchase-screen view that shows it. Index 3 is the yearly plan, which the first
     * test waits on.
     */
    static final String[] KEYS = {"oneMonthPrice", "threeMonthPrice", "sixMonthPrice", "oneYearPrice"};
    static final String[] PRICES = {"USD 4.99/Month", "USD 4.00/Month", "USD 3.33/Month", "USD 2.50/Month"};
    static final int[] VIEWS = {R.id.one_month_tv, R.id.three_month_tv, R.id.six_month_tv, R.id.one_year_tv};
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * The real sleep gives background threads time to post their results. Robolectric's main
     * looper then runs everything queued, because posted tasks run only when the looper is idled.
     */
    static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's product details become the per-month prices the purchase screen shows. */
    @Test
    public void startPricesReachPurchaseScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent sent = null;
        // Until the store's details arrive, the subscribe tap sends the main screen's default
        // prices. The loop retaps until the yearly extra equals PRICES[3]. If the deadline passes
        // first, `sent` keeps the last intent and the assertions below fail.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            idle();
            main.findViewById(R.id.ll_subscribe).performClick();
            sent = shadowOf(main).getNextStartedActivity();
            if (PRICES[3].equals(sent.getStringExtra(KEYS[3]))) break;
        }
        // The purchase screen is built from the captured intent, so its text views can only show
        // what those extras carry.
        Activity shop = Robolectric.buildActivity(InAppPurchaseActivity.class, sent).setup().get();
        for (int i = 0; i < 4; i++) {
            assertEquals(PRICES[i], sent.getStringExtra(KEYS[i]));
            assertEquals(PRICES[i], ((TextView) shop.findViewById(VIEWS[i])).getText().toString());
        }
    }

    /** An owned subscription sets the flag, its time and id; none clears the flag. */
    @Test
    public void ownedSubscriptionSetsFlagNoneClearsIt() throws Exception {
        // The purchase is added before MainActivity is built, so the inventory query it runs at
        // startup finds it.
        Host.store.addPurchase("vpn_three_month");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(PrefsHelper.getBoolean(app, PrefsHelper.subscribeKey));
        assertEquals("vpn_three_month", PrefsHelper.getString(app, PrefsHelper.subIdKey));
        // The subscription time is stored as a decimal string and must parse to a positive number.
        assertTrue(Long.parseLong(PrefsHelper.getString(app, PrefsHelper.subTimeKey)) > 0);
        // Host.start replaces the store with an empty one. The second MainActivity therefore sees
        // no owned subscription and must clear the flag set above.
        Host.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(PrefsHelper.getBoolean(app, PrefsHelper.subscribeKey));
    }

    /** A plan tap runs setup, inventory and the buy request; unpaid -> failure toast, with the
     *  store's prices and with the main screen's defaults; offline -> no_internet. */
    @Test
    public void planTapFailsUnpaidAndOffline() throws Exception {
        // Only create() runs, so the store's prices have not reached the screen yet. The intent
        // captured next carries the defaults, as the assertNotEquals confirms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.findViewById(R.id.ll_subscribe).performClick();
        Intent defaults = shadowOf(main).getNextStartedActivity();
        assertNotEquals(PRICES[1], defaults.getStringExtra(KEYS[1]));
        // A second intent carries the store's prices by hand, so both price sources go through the
        // same buy path.
        Intent intent = new Intent(app, InAppPurchaseActivity.class);
        for (int i = 0; i < 4; i++) intent.putExtra(KEYS[i], PRICES[i]);
        String failed = "Failed subscription, please try again !!!";
        Activity shop = null;
        // The defaults intent taps the three-month row and the priced intent the one-month row.
        // Both must end in the failure toast, because nothing was paid in the store.
        for (Intent sent : new Intent[]{defaults, intent}) {
            // Clearing toasts means the wait loop below can only be satisfied by this round's
            // toast.
            ShadowToast.reset();
            shop = Robolectric.buildActivity(InAppPurchaseActivity.class, sent).setup().get();
            shop.findViewById(sent == defaults ? R.id.three_month_rl : R.id.one_month_rl).performClick();
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                    && !failed.equals(ShadowToast.getTextOfLatestToast()); ) idle();
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
        }
        // With no active network the tap must toast no_internet. This is asserted without idling,
        // so the check happens within the click itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shop.findViewById(R.id.one_month_rl).performClick();
        assertEquals(shop.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** A purchase the store reports fails the signature check; foreign request codes are not handled. */
    @Test
    public void addedPurchaseFailsSignatureCheck() throws Exception {
        Host.store.addPurchase("vpn_one_month");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper verifies purchases against the app's base64key resource.
        BillingHelper helper = new BillingHelper(a, a.getString(R.string.base64key));
        // The callbacks write into arrays because lambdas can only capture effectively final
        // locals. result[0] is the setup result, result[1] the query result.
        BillingResult[] result = new BillingResult[2];
        Inventory[] inventory = new Inventory[1];
        // The inventory query is issued inside the setup callback, so it runs only after setup has
        // reported.
        helper.startSetup(r -> {
            result[0] = r;
            helper.queryInventoryAsync((q, inv) -> { result[1] = q; inventory[0] = inv; });
        });
        // The loop ends as soon as the inventory callback has delivered an Inventory.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && inventory[0] == null; ) idle();
        assertTrue(result[0].isSuccess());
        assertTrue(result[1].isFailure());
        assertNull(inventory[0].getPurchase("vpn_one_month"));
        // 4242 is a request code this helper never started, so handleActivityResult must return
        // false.
        assertFalse(helper.handleActivityResult(4242, Activity.RESULT_OK, new Intent()));
    }
}
