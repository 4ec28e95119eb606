package com.rennenor.vpnturbo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.rennenor.vpnturbo.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.history.HistoryDatabase;
import app.history.ServerRepository;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host.start();
    }

    @Test
    public void loadsServersAndConnects() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServerRepository store = new ServerRepository(activity);
        long end = System.currentTimeMillis() + 10000;
        while (store.getAllServers().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, store.getAllServers().size());
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        activity.findViewById(R.id.img_connect).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Connected", ((TextView) activity.findViewById(R.id.txt_status)).getText().toString());
        assertEquals("203.0.113.10", ((TextView) activity.findViewById(R.id.ipAddressTextView)).getText().toString());
        assertEquals("jp", new HistoryDatabase(activity).getAllEntries().get(0).getName());
    }
}
