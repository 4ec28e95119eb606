/*
 * Shows an about screen for the app. onCreate inflates the layout, points the back image at
 * onClick, which closes the screen, and fills three text views. The version line joins the app
 * name resource with the installed package's versionName. The title puts "About " in front of the
 * same name. The body is the fixed markup from getAboutText, run through Html.fromHtml so its
 * bold, paragraph and break tags show as styled text instead of literal tags.
 */
package com.rennenor.vpnturbo.activities;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennenor.vpnturbo.R;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Set in onCreate; the back image sends its clicks to this activity's onClick.
     */
    ImageView backButton;
    TextView versionText;

    @Override
    public void onClick(View v)
    {
        // Only the back image is registered with this listener, so the single case covers every
        // click it gets; any other id would fall through and do nothing.
        switch(v.getId())
        {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    /**
     * The lint suppression is needed because the version and title texts are built by
     * concatenation in code rather than taken from string resources.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_about);

        backButton = findViewById(R.id.back_iv);
        backButton.setOnClickListener(this);

        versionText = findViewById(R.id.version_tv);
        try {
            // Flag 0 asks for no extra package data; versionName comes from the app's own manifest
            // entry.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String name = getResources().getString(R.string.app_name);
            // With an app name "X" and versionName "1.2" this shows "X \n(v1.2)", with the version
            // on a second line. If the lookup throws, the text view keeps its layout text.
            versionText.setText(name + " \n" + "(v" + version + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView title = findViewById(R.id.title);
        title.setText("About "+getString(R.string.app_name));

        TextView about = findViewById(R.id.aboutTextView);
        // fromHtml turns the tags into spans, so the view shows bold headings, paragraphs and line
        // breaks.
        about.setText(Html.fromHtml(getAboutText()));
    }

    private String getAboutText() {

        // Uppercase and lowercase tags are mixed; HTML tag names ignore case, so both render. The
        // check marks are literal characters, not tags.
        return "<B>" +
                "Turbo VPN – Free proxy connections" +
                "</B>" +
                "<P>" +
                "Unblock websites with free VPN proxy server. " +
                "It can also unblock video not available in your country. " +
                "Protect your network traffic under WiFi hotspot " +
                "Browse anonymously and securely without being tracked. " +
                "Enjoy private browsing. " +
                "Works with WiFi, LTE, 3G, and all mobile data carriers. " +
                "Encrypts data using Open VPN protocols (UDP / TCP). " +
                "Free download this light android VPN Turbo APK now. " +
                "VPN Turbo can usually increase privacy and security." +
                "</P>" +
                "<br><br>" +
                "<B>VPN related introduction : </B>" +
                "<br><br>" +
                "A virtual private network (VPN) extends a private network across a public network, and enables users to send and receive data across shared or public networks as if their computing devices were directly connected to the private network. Applications running across the VPN may therefore benefit from the functionality, security, and management of the private network.<br>" +
                "Individual Internet users may secure their transactions with a VPN, to circumvent geo-restrictions and censorship, or to connect to proxy servers for the purpose of protecting personal identity and location. However, some Internet sites block access to known VPN technology to prevent the circumvention of their geo-restrictions.<br>" +
                "VPNs cannot make online connections completely anonymous, but they can usually increase privacy and security. To prevent disclosure of private information, VPNs typically allow only authenticated remote access using tunneling protocols and encryption techniques.<br>" +
                "Mobile virtual private networks are used in settings where an endpoint of the VPN is not fixed to a single IP address, but instead roams across various networks such as data networks from cellular carriers or between multiple Wi-Fi access points. Mobile VPNs have been widely used in public safety, where they give law enforcement officers access to mission-critical applications, such as computer-assisted dispatch and criminal databases, while they travel between different subnets of a mobile network." +
                "<br><br>" +
                "<B>Why choose Turbo VPN?</B>" +
                "<BR>✓ Large number of servers, high-speed bandwidth" +
                "<BR>✓ Choose apps which using VPN (Android 5.0+ required)" +
                "<BR>✓ Works with Wi-Fi, LTE/4G, 3G and all mobile data carriers" +
                "<BR>✓ Strict no-logging policy" +
                "<BR>✓ Smart choose server" +
                "<BR>✓ Well-designed UI, a few ADs" +
                "<BR>✓ No usage and time limit" +
                "<BR>✓ No registration or configuration required" +
                "<BR>✓ No additional permissions required";
    }
}
