/*
 * Wraps one purchase record: it keeps the raw JSON and signature as received, and the constructor
 * reads the product id, token and developer payload once. Malformed JSON throws there, so no
 * Purchase exists for unparseable data.
 */
package app.vpn.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** One owned item, read from the billing service's purchase JSON and its signature. */
public class Purchase {
    private final String json;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        JSONObject o = new JSONObject(json);
        this.sku = o.optString("productId");
        // Falls back to a "token" key when "purchaseToken" is absent; with neither key, optString
        // yields an empty string, which consumeAsync refuses.
        this.token = o.optString("purchaseToken", o.optString("token"));
        this.developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }
}
