/*
 * Shows the user's subscription details, read from stored preferences. onCreate sets the account
 * type to paid when the subscribe flag is set. It then compares the stored subscription id,
 * ignoring case, with four product id string resources to pick the plan label, and shows a day
 * count worked out from a stored timestamp. The back image finishes the activity through onClick.
 */
package com.rennenor.vpnturbo.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.utility.PrefsHelper;

import java.util.Calendar;

public class AccountActivity extends AppCompatActivity implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        // Only the back image uses this listener, so the single case handles every click it gets.
        switch(v.getId())
        {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        ImageView backButton = findViewById(R.id.back_iv);
        backButton.setOnClickListener(this);

        TextView accountTypeLabel = findViewById(R.id.accountType);
        // When the flag is false the label keeps whatever text the layout gives it.
        boolean isSubscribed = PrefsHelper.getBoolean(this, PrefsHelper.subscribeKey);
        if(isSubscribed)
            accountTypeLabel.setText("Paid User");

        TextView subscriptionTimeLabel = findViewById(R.id.subscriptionTime);
        TextView subscriptionTypeLabel = findViewById(R.id.subscriptionType);

        String subId = PrefsHelper.getString(this, PrefsHelper.subIdKey);
        // Stays 0 if reading or parsing the stored time throws, because the catch below swallows
        // the exception and the labels still show this value.
        long subscribedDays = 0;
        try {
            String subTime = PrefsHelper.getString(this, PrefsHelper.subTimeKey);
            // The stored time is a millisecond value kept as text; Long.parseLong throws
            // NumberFormatException on null or non-numeric text, and the catch below handles it.
            long subscriptionTime = Long.parseLong(subTime);
            Calendar subscriptionDate = Calendar.getInstance();
            subscriptionDate.setTimeInMillis(subscriptionTime);
            Calendar currentDate = Calendar.getInstance();
            int subscriptionDay = subscriptionDate.get(Calendar.DAY_OF_MONTH);
            int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
            // Uses the day of month only and counts the start day as well: subscribed on the 3rd
            // and viewed on the 10th gives 10 - 3 + 1 = 8.
            subscribedDays = currentDay - subscriptionDay + 1;
        }
        catch (Exception e){e.printStackTrace();}

        // The checks run in the order one month, three months, six months, one year; the first
        // resource equal to subId, ignoring case, picks the label.
        if(subId.equalsIgnoreCase(getResources().getString(R.string.vpnonemonth)))
        {
            subscriptionTimeLabel.setText("Subscribed Before :  " + subscribedDays + " Days");
            subscriptionTypeLabel.setText("Subscription Type : " + " 1 Month");
        }
        else if(subId.equalsIgnoreCase(getResources().getString(R.string.vpnthreemonth)))
        {
            subscriptionTimeLabel.setText("Subscribed Before :  " + subscribedDays + " Days");
            subscriptionTypeLabel.setText("Subscription Type : " + " 3 Months");
        }
        else if(subId.equalsIgnoreCase(getResources().getString(R.string.vpnsixmonth)))
        {
            subscriptionTimeLabel.setText("Subscribed Before :  " + subscribedDays + " Days");
            subscriptionTypeLabel.setText("Subscription Type : " + " 6 Months");
        }
        else if(subId.equalsIgnoreCase(getResources().getString(R.string.vpnoneyear)))
        {
            subscriptionTimeLabel.setText("Subscribed Before :  " + subscribedDays + " Days");
            subscriptionTypeLabel.setText("Subscription Type : " + " 1 Year");
        }
        else
        {
            // An id matching none of the four resources ends up here, and no day count is shown.
            subscriptionTimeLabel.setText("Subscription Type : " + "N/A");
            subscriptionTypeLabel.setText("Subscription Type : " + "N/A");
        }
    }
}
