/*
 * Runs under Robolectric and checks the availability layer: the availability answers and
 * resolution intents on a device with only the Play Store installed, a Feature's parcel round trip
 * through FeatureCreator, and that ErrorDialogFragment shows a dialog and reports its cancel.
 */
package com.rennenor.vpnturbo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import app.availability.Availability;
import app.availability.ErrorDialogFragment;
import app.availability.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {
    /** With the Play Store but no Play services the checks report SERVICE_MISSING and resolutions exist for codes 1-3 only. */
    @Test
    public void availabilityAndResolutions() {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing only the store package leaves Play services absent, which is why the checks
        // below expect code 1.
        shadowOf(ctx.getPackageManager()).installPackage(store);
        Availability a = Availability.getInstance();
        a.initialize(ctx);
        assertEquals(1, a.isGooglePlayServicesAvailable(ctx));
        assertEquals(1, a.checkAvailability(ctx));
        assertEquals("SERVICE_MISSING", a.getErrorString(1));
        assertTrue(a.isPackageInstalled(ctx, ctx.getPackageName()));
        assertFalse(a.isPackageInstalled(ctx, "com.google.android.gms"));
        assertTrue(a.isUserResolvableError(1));
        assertFalse(a.isUserResolvableError(0));
        // Codes 1 and 2 must both yield a link whose id parameter names the services package and
        // whose campaign parameter embeds the tag "t" and this app's package between dashes.
        for (int code = 1; code <= 2; code++) {
            Uri u = a.getErrorResolutionIntent(ctx, code, "t").getData();
            assertEquals("com.google.android.gms", u.getQueryParameter("id"));
            assertTrue(u.getQueryParameter("pcampaignid").contains("-t-" + ctx.getPackageName() + "-"));
        }
        // Code 3 instead gives an intent whose data's scheme-specific part is the services package
        // name, not a query-based link.
        Intent settings = a.getErrorResolutionIntent(ctx, 3, "t");
        assertEquals("com.google.android.gms", settings.getData().getSchemeSpecificPart());
        assertNull(a.getErrorResolutionIntent(ctx, 4, "t"));
        assertNull(a.getErrorResolutionIntent(ctx, 0, "t"));
        assertNotNull(a.getErrorResolutionIntent(1));
        assertNull(a.getErrorResolutionPendingIntent(ctx, 4, 0));
        assertNotNull(a.getErrorResolutionPendingIntent(ctx, 1, 0));
    }

    /** A Feature survives a parcel round trip; a -1 version falls back to the legacy one. */
    @Test
    public void featureParcelRoundTrip() {
        Feature f = new Feature("maps", 2, 7L);
        Parcel p = Parcel.obtain();
        f.writeToParcel(p, 0);
        // Rewinding to 0 is needed before reading; otherwise createFromParcel would start at the
        // end of the written data.
        p.setDataPosition(0);
        Feature back = Feature.CREATOR.createFromParcel(p);
        assertEquals(f, back);
        assertEquals(f.hashCode(), back.hashCode());
        assertEquals("maps", back.getName());
        assertEquals(7L, back.getVersion());
        assertEquals(3L, new Feature("x", 3, -1).getVersion());
        assertTrue(f.toString().contains("maps"));
    }

    /** ErrorDialogFragment shows its dialog, passes a cancel to its listener, refuses null. */
    @Test
    public void errorDialogFragment() {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog dialog = new Dialog(act);
        // A one-element array lets the lambda record the cancel, since captured locals must be
        // effectively final.
        boolean[] cancelled = {false};
        ErrorDialogFragment.newInstance(dialog, d -> cancelled[0] = true).show(act.getSupportFragmentManager(), "err");
        // Idling the main looper runs the pending fragment transaction, so the dialog is shown
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertThrows(NullPointerException.class, () -> ErrorDialogFragment.newInstance(null, null));
    }
}
