/*
 * Checks ServerRepository under Robolectric against stubs/servers.csv and two hand-made lines: the
 * stored count, descending priority order, the ends of the list, the default server and
 * per-address counts. The second test checks that Utils names a resolvable drawable for each
 * priority from 0 to 3 and turns a country code into an English name.
 */
package com.rennenor.vpnturbo;

import static org.junit.Assert.*;

import android.content.Context;

import app.history.ServerRepository;
import app.model.Server;
import com.rennenor.vpnturbo.utility.Utils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerRepositoryTest {
    /** Each list line stored once, non-server lines skipped, priorities from the figures, best first. */
    @Test
    public void storesListRules() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ServerRepository repo = new ServerRepository(ctx);
        // An empty store gives no default server.
        assertNull(repo.getDefaultServer(ctx));
        List<String> lines = Files.readAllLines(Paths.get("stubs/servers.csv"));
        // Every line goes in twice, so the size of 8 and the countByIp of 1 below fail if a
        // repeated line is stored again.
        for (int i = 0; i < 2; i++) {
            for (String line : lines) repo.insertServer(line);
        }
        repo.insertServer("a,1.2.3.4,5");
        repo.insertServer("h,9.9.9.9,x,1,1,C,CC,1,1,1,1,l,o,,cfg");
        List<Server> all = repo.getAllServers();
        assertEquals(8, all.size());
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getPriority() >= all.get(i).getPriority());
        }
        assertEquals("203.0.113.10", all.get(0).getIpAddress());
        assertEquals(3, all.get(0).getPriority());
        assertEquals("198.51.100.50", all.get(7).getIpAddress());
        assertEquals(0, all.get(7).getPriority());
        assertEquals("203.0.113.10", repo.getDefaultServer(ctx).getIpAddress());
        assertEquals(1, repo.countByIp("203.0.113.20"));
        assertEquals(0, repo.countByIp("9.9.9.9"));
    }

    /** Server priorities name existing drawables; a country code gives its name. */
    @Test
    public void iconsAndCountryNames() {
        Context ctx = RuntimeEnvironment.getApplication();
        for (int p = 0; p <= 3; p++) {
            assertNotEquals(0, ctx.getResources().getIdentifier(Utils.getConnectionIconName(p), "drawable", ctx.getPackageName()));
        }
        assertEquals("Japan", Utils.getCountryName("jp"));
    }
}
