/*
 * Displays a static screen. onCreate inflates the layout, fills the title and the policy body from
 * string resources and wires the back icon, whose tap finishes the activity and returns to the
 * previous screen.
 */
package com.rennenor.vpnturbo.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennenor.vpnturbo.R;

/**
 * Shows the privacy policy text under a title row. The back icon is the only view wired to this
 * listener.
 */
public class PrivacyPolicyActivity extends AppCompatActivity implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        // A click from any view other than the back icon falls through the switch and does
        // nothing.
        switch(v.getId())
        {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // setContentView must run before these lookups, or findViewById returns null and
        // setOnClickListener throws.
        ImageView backButton = findViewById(R.id.back_iv);
        backButton.setOnClickListener(this);

        TextView title = findViewById(R.id.title);
        title.setText(R.string.privacy_policy_title);

        TextView policy = findViewById(R.id.policyTextView);
        policy.setText(R.string.privacy_policy_text);
    }
}
