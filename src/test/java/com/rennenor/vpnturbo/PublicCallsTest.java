/*
 * Calls two small classes directly, without building any screen. SkuDetails is checked for parsing
 * its JSON argument, and DataUsageStore for reading usage counts from the default shared
 * preferences.
 */
package com.rennenor.vpnturbo;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import app.billing.SkuDetails;
import com.rennenor.vpnturbo.utility.DataUsageStore;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /** SkuDetails reads productId from its second argument and rejects text that isn't JSON. */
    @Test
    public void skuDetails() throws Exception {
        String json = "{\"productId\":\"p1\"}";
        // The first argument is never parsed here, so any text passes. toString is "SkuDetails:"
        // followed by the JSON.
        SkuDetails d = new SkuDetails("ignored", json);
        assertEquals("p1", d.getProductId());
        assertEquals("SkuDetails:" + json, d.toString());
        // A valid first argument does not help: a second argument that isn't JSON still throws.
        assertThrows(JSONException.class, () -> new SkuDetails("{}", "not json"));
    }

    /** DataUsageStore reads the stored counts, 0 when none are stored. */
    @Test
    public void dataUsageStore() {
        // In fresh preferences neither count is stored yet, so both reads give 0.
        assertEquals(0, DataUsageStore.getDownloadedData());
        assertEquals(0, DataUsageStore.getUploadedData());
        // commit writes synchronously, so the reads right after see 1234 and 56 under the keys
        // DataUsageStore reads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("downloaded_data", 1234L).putLong("uploaded_data", 56L).commit();
        assertEquals(1234L, DataUsageStore.getDownloadedData());
        assertEquals(56L, DataUsageStore.getUploadedData());
    }
}
