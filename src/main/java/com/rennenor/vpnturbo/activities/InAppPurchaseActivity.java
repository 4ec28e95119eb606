/*
 * Sells subscription plans. onCreate shows four price strings taken from the launching Intent.
 * Tapping a plan while online stores its SKU in selectedSku and calls setupBilling. A successful
 * setup queries the inventory, and inventoryListener then launches the purchase flow for
 * selectedSku. onActivityResult passes the result back to the helper, which reports it to
 * purchaseListener; that listener consumes the purchase, and consumeListener stores subscribeKey
 * and finishes the screen. billingHelper is shared state: disposeBillingHelper nulls it, and the
 * setup, inventory and consume callbacks return early once it is null.
 */
package com.rennenor.vpnturbo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.vpn.core.billing.BillingHelper;
import app.vpn.core.billing.BillingResult;
import app.vpn.core.billing.Inventory;
import app.vpn.core.billing.Purchase;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.utility.PrefsHelper;
import com.rennenor.vpnturbo.utility.Utils;

import java.math.BigDecimal;

public class InAppPurchaseActivity extends AppCompatActivity {

    /**
     * Replaced with a new helper by every setupBilling call, that is, on every online plan tap;
     * null before the first tap and after disposeBillingHelper.
     */
    private BillingHelper billingHelper;
    /**
     * Written by the plan click handlers just before setupBilling, then read asynchronously by
     * inventoryListener and purchaseListener, so it holds whichever plan was tapped last.
     */
    private String selectedSku = "";
    /**
     * Set to this in onCreate so the anonymous listeners have the activity as a Context for
     * PrefsHelper and resources.
     */
    Activity hostActivity;

    /**
     * Final step of the flow, reached only through the consumeAsync call in purchaseListener.
     */
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            logMessage("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so the user is stored as subscribed
                logMessage("Consumption successful. Provisioning.");
                // ServersActivity reads this same key to decide whether the Paid tab comes first.
                PrefsHelper.putBoolean(hostActivity, PrefsHelper.subscribeKey,true);
                finish();
            } else {
                logMessage("Error while consuming: " + result);
            }

            logMessage("End consumption flow.");
        }
    };


    /**
     * Filled from Intent extras in onCreate. purchaseListener expects a currency, a space, then
     * amount/unit, e.g. "INR 299/Month" parses to "299"; getStringExtra returns null when an extra
     * is absent.
     */
    private String oneMonthPrice = "", threeMonthPrice = "",sixMonthPrice = "",oneYearPrice = "";

    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            logMessage("Purchase finished: " + result + ", purchase: " + purchase);
                // Parses the yearly string with the same split as the branches below. For "INR
                // 3199/Month", split(" ")[1] is "3199/Month" and split("/")[0] is "3199", so
                // monthlyPrice is 3199.0 and actualAmount is 38388. The parsing runs before the
                // failure check, so a string without a space throws here even for a failed
                // purchase.
                double monthlyPrice = Float.valueOf(oneYearPrice.split(" ")[1].split("/")[0]);
                BigDecimal actualAmount = new BigDecimal(monthlyPrice*12);
                BigDecimal selectedAmount;
                // Picks the price string by comparing selectedSku case-insensitively with the SKU
                // resources; any SKU that matches neither condition uses the one-year string.
                if(selectedSku.equalsIgnoreCase(getResources().getString(R.string.vpnonemonth))) {
                    String amount = oneMonthPrice.split(" ")[1].split("/")[0];
                    selectedAmount = new BigDecimal(amount);
                }else if (selectedSku.equalsIgnoreCase(getResources().getString(R.string.vpnthreemonth))){
                    String amount = threeMonthPrice.split(" ")[1].split("/")[0];
                    selectedAmount = new BigDecimal(amount);
                }else if (selectedSku.equalsIgnoreCase(getResources().getString(R.string.vpnthreemonth))){
                    String amount = sixMonthPrice.split(" ")[1].split("/")[0];
                    selectedAmount = new BigDecimal(amount);
                }else {
                    String amount = oneYearPrice.split(" ")[1].split("/")[0];
                    selectedAmount = new BigDecimal(amount);
                }

                // the purchase failed, so quit.
                if (result.isFailure()) {
                    logMessage("Error purchasing: " + result);
                    Utils.showToast("Failed subscription, please try again !!!");
                    return;
                }else {
                // This success toast is shown before verification and consumption have happened.
                Utils.showToast("Your are subscribed user now ...");
            }
                if (purchase != null) {
                    // A rejected purchase returns here without consuming, so subscribeKey is not
                    // set.
                    if (!verifyPurchase(purchase)) {
                        logMessage("Error purchasing. Authenticity verification failed.");
                        return;
                    }

                    // Completion is delivered to consumeListener, which stores the subscription
                    // and finishes the activity.
                    billingHelper.consumeAsync(purchase, consumeListener);
                }
            }
    };


    /**
     * Runs after a successful setup. It records whether the inventory already holds a verified
     * purchase of selectedSku, then starts the purchase flow whatever that result is.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                // A failed query ends the flow silently, and no purchase dialog appears.
                return;
            }
            Purchase premiumPurchase = inventory.getPurchase(selectedSku);
            isSubscribed = (premiumPurchase != null &&
                    verifyPurchase(premiumPurchase));

            startPurchase(selectedSku);
        }
    };

    /**
     * Stays null until inventoryListener runs for the first time.
     */
    Boolean isSubscribed;

    /**
     * The result arrives later through onActivityResult under purchaseRequestCode. Exceptions are
     * only printed, so the user gets no message if the launch throws.
     */
    private void startPurchase(String id){
        try {
                billingHelper.launchPurchaseFlow((Activity) InAppPurchaseActivity.this, id, purchaseRequestCode,
                        purchaseListener);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The order is construct, enable debug logging, then startSetup. The inventory query and
     * purchase only start from the setup callback, so they never run before setup completes.
     */
    private void setupBilling() {

        // Create the helper, passing it our context and the public key to verify signatures with
        logMessage("Creating IAB helper.");
        billingHelper = new BillingHelper(this, getResources().getString(R.string.base64key));

        // enable debug logging
        billingHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        logMessage("Starting setup.");
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                logMessage("Setup finished.");

                // Disposing on failure nulls the field, so any later callback sees a null helper
                // and stops.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    disposeBillingHelper();
                    logMessage("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                logMessage("Setup successful. Querying inventory.");
                billingHelper.queryInventoryAsync(inventoryListener);
            }
        });
    }

    /**
     * The body is empty, so every logMessage call in this class has no effect.
     */
    private void logMessage(String s) {
        // logging is disabled
    }

    /**
     * A second call does nothing because the field is already null.
     */
    public void disposeBillingHelper() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }


    /**
     * Passed to launchPurchaseFlow; the helper uses it to recognise its own result in
     * handleActivityResult.
     */
    public static int  purchaseRequestCode = 10001;

    /** Reads the developer payload of a purchase; every purchase is accepted. */
    boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();

        return true;
    }


    // Handle purchase result

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        logMessage("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (billingHelper == null) return;
        // When the helper claims the result, it calls purchaseListener; unclaimed results go to
        // the superclass. If no helper exists, the result is dropped without reaching super.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on to the superclass
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            logMessage("onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);

        hostActivity = this;

        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();

        // getStringExtra returns null for a missing extra, and the TextViews then show empty text.
        oneMonthPrice = intent.getStringExtra("oneMonthPrice");
        threeMonthPrice = intent.getStringExtra("threeMonthPrice");
        sixMonthPrice = intent.getStringExtra("sixMonthPrice");
        oneYearPrice = intent.getStringExtra("oneYearPrice");

        TextView oneMonthPriceText = findViewById(R.id.one_month_tv);
        oneMonthPriceText.setText(oneMonthPrice);

        TextView threeMonthPriceText = findViewById(R.id.three_month_tv);
        threeMonthPriceText.setText(threeMonthPrice);

        TextView sixMonthPriceText = findViewById(R.id.six_month_tv);
        sixMonthPriceText.setText(sixMonthPrice);

        TextView oneYearPriceText = findViewById(R.id.one_year_tv);
        oneYearPriceText.setText(oneYearPrice);

        // Each of the four plan rows follows the same pattern: check connectivity, set selectedSku
        // from its SKU resource, then start billing. When offline it only shows a toast, and no
        // billing starts.
        RelativeLayout oneMonth = findViewById(R.id.one_month_rl);
        oneMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnected()) {
                    selectedSku = hostActivity.getResources().getString(R.string.vpnonemonth);

                    setupBilling();

                } else {
                    Utils.showToast(getResources().getString(R.string.no_internet));
                }
            }
        });


        RelativeLayout threeMonth = findViewById(R.id.three_month_rl);
        threeMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnected()) {
                    selectedSku = hostActivity.getResources().getString(R.string.vpnthreemonth);

                    setupBilling();

                } else {
                    Utils.showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        RelativeLayout sixMonth = findViewById(R.id.six_month_rl);
        sixMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnected()) {
                    selectedSku = hostActivity.getResources().getString(R.string.vpnsixmonth);

                    setupBilling();

                } else {
                    Utils.showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        RelativeLayout oneYear = findViewById(R.id.one_year_rl);
        oneYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnected()) {
                    selectedSku = hostActivity.getResources().getString(R.string.vpnoneyear);

                    setupBilling();

                } else {
                    Utils.showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
