/*
 * Drives subscription billing through the Play Store's billing service. startSetup must run first:
 * it binds the service and stores its interface in the shared service field, which each query,
 * purchase and consume call reads once into a local, treating null as not connected. Queries and
 * consumes run on a new thread and post their listener call to the main looper. A purchase spans
 * launchPurchaseFlow, which starts the buy screen, and handleActivityResult, to which the activity
 * must forward its results. A purchase is kept only if its signature verifies against the
 * constructor's key.
 */
package app.vpn.core.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.billing.InAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Subscriptions through the Play Store's in-app billing service (API version 3): binds the
 * service, reads the owned subscriptions, runs the purchase flow and consumes purchases. Every
 * purchase must carry a signature that verifies against the app's public key.
 */
public class BillingHelper {

    /**
     * Called once per startSetup: from the connection callback on the main thread, or directly
     * inside startSetup when binding fails.
     */
    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /**
     * Called on the caller's thread when launchPurchaseFlow fails at once, otherwise from
     * handleActivityResult.
     */
    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private static final String TAG = "BillingHelper";
    /**
     * Sent with every service call; together with TYPE_SUBS it limits every operation here to
     * subscriptions.
     */
    private static final int API_VERSION = 3;
    private static final String TYPE_SUBS = "subs";

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private ServiceConnection connection;
    /**
     * volatile so a write from the connection callbacks is seen by whichever thread next calls a
     * billing method; null means not connected, and each method turns that into
     * ERROR_SERVICE_UNAVAILABLE.
     */
    private volatile InAppBillingService service;
    /**
     * Request code and listener of the one purchase flow in progress; handleActivityResult matches
     * the code and clears the listener, so a result is reported at most once. -1 until a flow
     * starts.
     */
    private int purchaseRequestCode = -1;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /** Binds the billing service; the listener hears whether subscriptions are supported. */
    public void startSetup(final SetupFinishedListener listener) {
        connection = new ServiceConnection() {
            // Set on the first connection; any later onServiceConnected call returns at once, so
            // the setup listener hears exactly one result.
            private boolean reported;

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (reported) return;
                reported = true;
                if (binder == null) {
                    listener.onIabSetupFinished(new BillingResult(BillingResult.ERROR_SERVICE_UNAVAILABLE,
                            "Billing service unavailable."));
                    return;
                }
                // Stored before isBillingSupported is asked, so the interface is kept even when
                // subscriptions are reported unsupported.
                service = InAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                try {
                    int code = service.isBillingSupported(API_VERSION, context.getPackageName(), TYPE_SUBS);
                    result = code == BillingResult.OK
                            ? new BillingResult(code, "Setup successful.")
                            : new BillingResult(code, "Subscriptions not available.");
                } catch (RemoteException | RuntimeException e) {
                    result = new BillingResult(BillingResult.ERROR_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package makes the bind intent explicit, so only the Play Store app answers
        // it; newer Android versions refuse to bind an implicit service intent.
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        // When binding fails the connection callback never runs, so the failure is reported here
        // instead.
        if (!bound) {
            listener.onIabSetupFinished(new BillingResult(BillingResult.ERROR_SERVICE_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Reads the owned subscriptions off the UI thread; reports on the UI thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Read once on the calling thread so the worker uses one reference even if the service
        // disconnects meanwhile.
        final InAppBillingService s = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final BillingResult result = queryPurchases(s, inventory);
                logDebug("Inventory: " + result);
                // The listener always runs on the main thread, whatever the outcome, so it may
                // touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    private BillingResult queryPurchases(InAppBillingService s, Inventory inventory) {
        if (s == null) {
            return new BillingResult(BillingResult.ERROR_SERVICE_UNAVAILABLE, "Billing service not connected.");
        }
        try {
            Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), TYPE_SUBS, null);
            int code = responseCode(owned);
            if (code != BillingResult.OK) {
                return new BillingResult(code, "Error refreshing inventory.");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel, item i's signature at index i, so differing sizes make
            // the pairing impossible and the whole answer is rejected.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return new BillingResult(BillingResult.ERROR_BAD_RESPONSE, "Bad response: purchase lists missing.");
            }
            BillingResult result = new BillingResult(BillingResult.OK, "Inventory refresh successful.");
            for (int i = 0; i < dataList.size(); i++) {
                String data = dataList.get(i);
                String signature = signatureList.get(i);
                // A purchase whose signature fails is left out, but the loop goes on and the
                // result ends as ERROR_VERIFICATION_FAILED. For example, two purchases with the
                // second failing give an inventory holding the first and a failure result.
                if (verify(publicKey, data, signature)) {
                    inventory.addPurchase(new Purchase(data, signature));
                } else {
                    result = new BillingResult(BillingResult.ERROR_VERIFICATION_FAILED,
                            "Signature verification failed for a purchase.");
                }
            }
            return result;
        } catch (RemoteException | RuntimeException e) {
            return new BillingResult(BillingResult.ERROR_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new BillingResult(BillingResult.ERROR_BAD_RESPONSE, "Error parsing purchase JSON.");
        }
    }

    /** Asks the service for the buy screen of a subscription; any answer but OK is reported at once. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener) {
        InAppBillingService s = service;
        BillingResult failure;
        if (s == null) {
            failure = new BillingResult(BillingResult.ERROR_SERVICE_UNAVAILABLE, "Billing service not connected.");
        } else {
            try {
                Bundle buy = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, TYPE_SUBS, "");
                int code = responseCode(buy);
                // The buy intent is only read on OK; an OK code without one is reported as a bad
                // response.
                PendingIntent pendingIntent = code == BillingResult.OK
                        ? (PendingIntent) buy.getParcelable("BUY_INTENT") : null;
                if (code != BillingResult.OK) {
                    failure = new BillingResult(code, "Unable to buy item.");
                } else if (pendingIntent == null) {
                    failure = new BillingResult(BillingResult.ERROR_BAD_RESPONSE, "No buy intent.");
                } else {
                    // Both are stored before the buy screen starts so handleActivityResult can
                    // recognise and route its result; returning here means the listener hears
                    // later, not now.
                    purchaseRequestCode = requestCode;
                    purchaseListener = listener;
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                            new Intent(), 0, 0, 0);
                    return;
                }
            } catch (IntentSender.SendIntentException e) {
                // Cleared so handleActivityResult cannot also report to this listener; this call
                // reports the failure itself.
                purchaseListener = null;
                failure = new BillingResult(BillingResult.ERROR_SEND_INTENT_FAILED, "Failed to send intent.");
            } catch (RemoteException | RuntimeException e) {
                purchaseListener = null;
                failure = new BillingResult(BillingResult.ERROR_REMOTE_EXCEPTION,
                        "Remote exception while starting purchase flow.");
            }
        }
        logDebug("Purchase flow: " + failure);
        // Every path that did not start the buy screen ends here, reporting synchronously on the
        // caller's thread with a null purchase.
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Handles the buy screen's result; false when the request code is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results it does not own so the activity can handle them; with no flow
        // pending, even a matching code is ignored.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new BillingResult(BillingResult.ERROR_BAD_RESPONSE,
                    "Null data in purchase result."), null);
            return true;
        }
        int code = responseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        BillingResult result;
        Purchase purchase = null;
        // Success needs RESULT_OK and an OK response code, then data and signature present, a
        // verified signature and parsable JSON; each failing step gives its own code.
        if (resultCode == Activity.RESULT_OK && code == BillingResult.OK) {
            if (purchaseData == null || signature == null) {
                result = new BillingResult(BillingResult.ERROR_BAD_RESPONSE, "Purchase data missing.");
            } else if (!verify(publicKey, purchaseData, signature)) {
                result = new BillingResult(BillingResult.ERROR_VERIFICATION_FAILED,
                        "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new BillingResult(BillingResult.OK, "Success.");
                } catch (JSONException e) {
                    result = new BillingResult(BillingResult.ERROR_BAD_RESPONSE, "Error parsing purchase JSON.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new BillingResult(code, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(BillingResult.ERROR_USER_CANCELLED, "User canceled.");
        } else {
            result = new BillingResult(BillingResult.ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        logDebug("Purchase: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes a purchase by its token off the UI thread; reports on the UI thread. */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        final InAppBillingService s = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult r;
                // An empty token, which Purchase yields when the JSON has no token key, is refused
                // before the remote call.
                String token = purchase.getToken();
                if (s == null) {
                    r = new BillingResult(BillingResult.ERROR_SERVICE_UNAVAILABLE, "Billing service not connected.");
                } else if (TextUtils.isEmpty(token)) {
                    r = new BillingResult(BillingResult.ERROR_BAD_RESPONSE, "Purchase has no token.");
                } else {
                    try {
                        int code = s.consumePurchase(API_VERSION, context.getPackageName(), token);
                        r = code == BillingResult.OK
                                ? new BillingResult(code, "Successful consume of sku " + purchase.getSku())
                                : new BillingResult(code, "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException | RuntimeException e) {
                        r = new BillingResult(BillingResult.ERROR_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final BillingResult result = r;
                logDebug("Consume: " + result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** Unbinds the billing service. */
    public void dispose() {
        // After a failed bindService the connection is still set, so unbinding can throw
        // IllegalArgumentException; that case is swallowed.
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // was never bound
            }
        }
        connection = null;
        // Resetting all three makes later calls report the service as unavailable and drops any
        // pending purchase listener without calling it.
        service = null;
        purchaseListener = null;
    }

    /** The RESPONSE_CODE of a service answer; a missing code means OK, as the service sends it. */
    private static int responseCode(Bundle b) {
        // A null bundle or a non-numeric code counts as a bad response; a code sent as a Long 0
        // still reads as OK through Number.
        if (b == null) return BillingResult.ERROR_BAD_RESPONSE;
        Object o = b.get("RESPONSE_CODE");
        if (o == null) return BillingResult.OK;
        if (o instanceof Number) return ((Number) o).intValue();
        return BillingResult.ERROR_BAD_RESPONSE;
    }

    /**
     * True only when the signature is an RSA "SHA1withRSA" signature of the data under the
     * base64 X.509 public key. A key that can't be decoded, an empty signature or a mismatch
     * all count as not verified.
     */
    static boolean verify(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which the catch below
            // turns into false alongside key and signature errors.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the data's UTF-8 bytes, so the JSON string must be passed
            // exactly as received, not re-serialised.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }
}
