/*
 * Parses the second constructor argument as a JSON product record. It keeps productId, which is
 * empty when the key is absent, and the raw text for toString. Malformed JSON throws JSONException
 * from the constructor.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String productId;
    String json;

    public String getProductId() {
        return productId;
    }

    public SkuDetails(String jsonSkuDetails,String jsonSkuDetails2) throws JSONException {
        this.json = jsonSkuDetails2;
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optString("title");
        o.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + this.json;
    }
}
