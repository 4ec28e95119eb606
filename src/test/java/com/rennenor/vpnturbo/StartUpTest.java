/*
 * Checks start-up under Robolectric, with Host started before each test. It covers the application
 * singleton, the notification channel and MainActivity's ad banner for free users and subscribers.
 * It also covers the StartingActivity consent gate, whose checkbox colours the Get Started button
 * and whose stored consent sends later launches straight to MainActivity, and the privacy policy
 * link and screen.
 */
package com.rennenor.vpnturbo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;
import com.google.android.gms.ads.AdView;
import com.rennenor.vpnturbo.activities.*;
import com.rennenor.vpnturbo.utility.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Sets up a fresh MainActivity on each call, so its banner reflects the subscription state at
     * that moment.
     */
    private ViewGroup banner() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.bannerLayout);
    }

    /** Application instance, notification channel, banner for free users only. */
    @Test
    public void startUp() {
        assertSame(app, MyApplication.getInstance());
        ViewGroup free = banner();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("com.rennenor.vpnturbo"));
        assertEquals(1, free.getChildCount());
        assertTrue(free.getChildAt(0) instanceof AdView);
        // The purchase and the subscribe flag are set before a second MainActivity is built, which
        // must add no ad view.
        Host.store.addPurchase("vpn_one_month");
        PrefsHelper.putBoolean(app, PrefsHelper.subscribeKey, true);
        assertEquals(0, banner().getChildCount());
    }

    /** Box colours the button; Get Started needs it, stores consent; next launch skips. */
    @Test
    public void consent() {
        StartingActivity a = Robolectric.buildActivity(StartingActivity.class).setup().get();
        View go = a.findViewById(R.id.btnGetStarted);
        CheckBox box = a.findViewById(R.id.checkbox);
        box.setChecked(true);
        assertEquals(a.getColor(R.color.colorPrimaryDark), ((ColorDrawable) go.getBackground()).getColor());
        box.setChecked(false);
        assertEquals(a.getColor(R.color.colorAccent), ((ColorDrawable) go.getBackground()).getColor());
        go.performClick();
        // Unchecked, the click only shows this toast: nothing starts and the screen stays open.
        assertEquals("Accept privacy policy first !!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        box.setChecked(true);
        go.performClick();
        assertTrue(PrefsHelper.getBoolean(a, PrefsHelper.privacyPolicyKey));
        // The activity after the checked click, and a new StartingActivity built once consent is
        // stored, must both start MainActivity and finish.
        for (Activity b : new Activity[] {a, Robolectric.buildActivity(StartingActivity.class).setup().get()}) {
            assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
            assertTrue(b.isFinishing());
        }
    }

    /** The link opens the policy screen; it shows the text, back closes it. */
    @Test
    public void privacyPolicy() {
        StartingActivity a = Robolectric.buildActivity(StartingActivity.class).setup().get();
        TextView tv = a.findViewById(R.id.privacy_tv);
        Spanned text = (Spanned) tv.getText();
        // Fires the first clickable span in the policy text, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tv);
        var i = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), i.getComponent().getClassName());
        // The started intent is used to build the policy screen.
        PrivacyPolicyActivity p = Robolectric.buildActivity(PrivacyPolicyActivity.class, i).setup().get();
        assertEquals(p.getString(R.string.privacy_policy_text), ((TextView) p.findViewById(R.id.policyTextView)).getText().toString());
        p.findViewById(R.id.back_iv).performClick();
        assertTrue(p.isFinishing());
    }
}
