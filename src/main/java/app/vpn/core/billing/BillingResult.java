/*
 * Pairs an int response code with a readable message; success means exactly 0, so isFailure is
 * true for any other service code and for every helper-defined one.
 */
package app.vpn.core.billing;

/** Outcome of a billing operation: the service's response code (0 = OK) or one of the helper's own. */
public class BillingResult {
    public static final int OK = 0;
    /**
     * Codes the helper makes up itself run from -1001 to -1007; any other value is a code the
     * billing service returned, passed through unchanged by BillingHelper.
     */
    public static final int ERROR_REMOTE_EXCEPTION = -1001;
    public static final int ERROR_BAD_RESPONSE = -1002;
    public static final int ERROR_VERIFICATION_FAILED = -1003;
    public static final int ERROR_SEND_INTENT_FAILED = -1004;
    public static final int ERROR_USER_CANCELLED = -1005;
    public static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int ERROR_SERVICE_UNAVAILABLE = -1007;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
