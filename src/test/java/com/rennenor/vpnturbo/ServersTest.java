/*
 * Drives ServersActivity under Robolectric, with Host started before each test. Helpers poll until
 * views appear, idling the main looper between tries, then read row texts, tab titles and country
 * names. openServers goes from MainActivity through the open list and back, ending with a
 * connected tunnel. paidServers covers the purchase path for free users and direct picks for
 * subscribers, and the last test checks both lists after the activity is recreated.
 */
package com.rennenor.vpnturbo;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.rennenor.vpnturbo.activities.*;
import com.rennenor.vpnturbo.utility.PrefsHelper;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.nio.file.*;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import app.history.ServerRepository;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Tries up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each time so
     * posted work runs; on timeout it returns quietly and the caller's next check fails.
     */
    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static RecyclerView list(Activity a, int id) throws Exception {
        await(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    private static String text(Object v, int id) {
        return ((TextView) ((android.view.View) v).findViewById(id)).getText().toString();
    }

    /**
     * Compares the row's country name with the platform's display name for the code, so it follows
     * the test JVM's default locale.
     */
    private static void country(String code, RecyclerView rv, int row) {
        assertEquals(new Locale("", code).getDisplayCountry(), text(rv.getChildAt(row), R.id.txtCountryName));
    }

    private static String tab(Activity a, int i) {
        return ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(i).getText().toString();
    }

    /** Open tab, one per country, best first; a picked row's country is connected. */
    @Test
    public void openServers() throws Exception {
        var main = Robolectric.buildActivity(MainActivity.class).setup().get();
        var store = new ServerRepository(main);
        // Waits until the store holds servers after MainActivity starts, then adds a Japan line
        // that the open list shows first.
        await(() -> !store.getAllServers().isEmpty());
        store.insertServer("h,192.0.2.1,1,90,20000000,Japan,JP,,,,,,,,eA==");
        main.findViewById(R.id.ll_faster_server).performClick();
        // The request intent is reused to build ServersActivity and later to hand its result back
        // to MainActivity.
        var req = shadowOf(main).getNextStartedActivityForResult().intent;
        var s = Robolectric.buildActivity(ServersActivity.class, req).setup().get();
        var rv = list(s, R.id.freeServerRecycler);
        assertEquals("Open Server Paid Server", tab(s, 0) + " " + tab(s, 1));
        assertEquals(6, rv.getAdapter().getItemCount());
        country("JP", rv, 0);
        country("KR", rv, 1);
        ImageView icon = rv.getChildAt(1).findViewById(R.id.imgNetwork);
        assertEquals(R.drawable.ic_connect_excellent, shadowOf(icon.getDrawable()).getCreatedFromResId());
        rv.getChildAt(1).performClick();
        assertTrue(s.isFinishing());
        assertEquals(RESULT_OK, shadowOf(s).getResultCode());
        var data = shadowOf(s).getResultIntent();
        assertEquals("KR", data.getStringExtra("country"));
        // A null prepare result means VPN permission is already held, so MainActivity connects
        // without a consent dialog.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(req, RESULT_OK, data);
        // Three seconds of main-looper time run the stub tunnel's posts at 500 ms and 1500 ms, so
        // the last state is CONNECTED.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        var d = main.getWindow().getDecorView();
        assertEquals("Connected", text(d, R.id.txt_status));
        assertEquals("203.0.113.30", text(d, R.id.ipAddressTextView));
    }

    /** Paid tab; free users buy first, their pick applied once subscribed; subscribers pick at once. */
    @Test
    public void paidServers() throws Exception {
        var store = new ServerRepository(RuntimeEnvironment.getApplication());
        for (var line : Files.readAllLines(Paths.get("stubs/servers.csv"))) store.insertServer(line);
        store.insertServer("h,192.0.2.2,1,9,90000000,Japan,JP,,,,,,,,eA==");
        String[] keys = {"oneMonthPrice", "threeMonthPrice", "sixMonthPrice", "oneYearPrice"};
        var req = new Intent();
        // Distinct values let the check below prove each price extra is copied to the purchase
        // screen.
        for (var k : keys) req.putExtra(k, "$" + k);
        var c = Robolectric.buildActivity(ServersActivity.class, req).setup();
        var s = c.get();
        var rv = list(s, R.id.paidServerRecycler);
        assertEquals(2, rv.getAdapter().getItemCount());
        country("JP", rv, 0);
        country("US", rv, 1);
        rv.getChildAt(1).performClick();
        var buy = shadowOf(s).getNextStartedActivity();
        assertEquals(InAppPurchaseActivity.class.getName(), buy.getComponent().getClassName());
        for (var k : keys) assertEquals(req.getStringExtra(k), buy.getStringExtra(k));
        // Resuming without a subscription leaves the screen open and applies no pick.
        c.pause().resume();
        assertFalse(s.isFinishing());
        rv.getChildAt(1).performClick();
        // With the flag set after the second pick, the next resume returns US and finishes.
        PrefsHelper.putBoolean(s, PrefsHelper.subscribeKey, true);
        c.pause().resume();
        assertTrue(s.isFinishing());
        assertEquals(RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("US", shadowOf(s).getResultIntent().getStringExtra("country"));
        // A fresh screen with the flag already set shows the paid tab first, and a tap returns at
        // once.
        s = Robolectric.buildActivity(ServersActivity.class, req).setup().get();
        rv = list(s, R.id.paidServerRecycler);
        assertEquals("Paid Server", tab(s, 0));
        rv.getChildAt(0).performClick();
        assertTrue(s.isFinishing());
        assertEquals("JP", shadowOf(s).getResultIntent().getStringExtra("country"));
    }

    /** Recreated (turned) while shown, the screen shows both lists again. */
    @Test
    public void listsSurviveRecreation() throws Exception {
        var store = new ServerRepository(RuntimeEnvironment.getApplication());
        for (var line : Files.readAllLines(Paths.get("stubs/servers.csv"))) store.insertServer(line);
        var req = new Intent();
        for (var k : new String[]{"oneMonthPrice", "threeMonthPrice", "sixMonthPrice", "oneYearPrice"}) req.putExtra(k, "");
        var c = Robolectric.buildActivity(ServersActivity.class, req).setup();
        list(c.get(), R.id.paidServerRecycler);
        // Both lists must be filled again with their 6 and 2 rows after recreation.
        var s = c.recreate().get();
        assertEquals(6, list(s, R.id.freeServerRecycler).getAdapter().getItemCount());
        assertEquals(2, list(s, R.id.paidServerRecycler).getAdapter().getItemCount());
    }
}
