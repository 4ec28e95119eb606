/*
 * Gates the app behind privacy-policy acceptance. If privacyPolicyKey is already stored, it
 * forwards straight to MainActivity. Otherwise it shows a checkbox, a Get Started button whose
 * colour follows the checkbox, and a link that opens PrivacyPolicyActivity. Tapping the button
 * while the box is checked stores the key and moves on.
 */
package com.rennenor.vpnturbo.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.utility.PrefsHelper;
import com.rennenor.vpnturbo.utility.Utils;

public class StartingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return stops the layout from being inflated for an activity that is already
        // finishing.
        if (PrefsHelper.getBoolean(this, PrefsHelper.privacyPolicyKey)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_start_up);
        final LinearLayout getStartedLayout = findViewById(R.id.btnGetStarted);
        final CheckBox privacyCheckBox = findViewById(R.id.checkbox);
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The colour change is only feedback; the button stays clickable and checks the
                // box itself on tap.
                getStartedLayout.setBackgroundColor(isChecked ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.colorAccent));
            }
        });
        getStartedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (privacyCheckBox.isChecked()) {
                    // The flag is stored before leaving, so the next launch skips this screen.
                    PrefsHelper.putBoolean(StartingActivity.this, PrefsHelper.privacyPolicyKey, true);
                    startActivity(new Intent(StartingActivity.this, MainActivity.class));
                    finish();
                } else {
                    Utils.showToast("Accept privacy policy first !!!");
                }
            }
        });

        SpannableString ss = new SpannableString(getResources().getString(R.string.privacy_detail_view));
                ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartingActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimension(R.dimen._12sdp));
                ds.setColor(getResources().getColor(R.color.darkBlue));
            }
        };
        // The span covers characters 15 to 28 of privacy_detail_view, with the end exclusive.
        // Changing that string's text means these indices must change too.
        ss.setSpan(clickableSpan, 15, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = findViewById(R.id.privacy_tv);
        textView.setText(ss);
        // Without LinkMovementMethod the ClickableSpan gets no taps; the transparent highlight
        // hides the press background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
