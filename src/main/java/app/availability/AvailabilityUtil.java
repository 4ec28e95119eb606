package app.availability;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.GoogleSignatureVerifier;
import com.google.android.gms.common.wrappers.Wrappers;

/**
 * Hands Availability's checks on to play-services-basement.
 */
public class AvailabilityUtil {

	public static final int VERSION_CODE = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;

	/**
	 * Sets up the signature verifier with the application context, so later checks reuse it.
	 */
	public static void initialize(Context context) {
		GoogleSignatureVerifier.getInstance(context);
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context);
	}

	public static String getErrorString(int errorCode) {
		return GooglePlayServicesUtilLight.getErrorString(errorCode);
	}

	public static int checkAvailability(Context context, int gmsVersion) {
		return GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, gmsVersion);
	}

	public static boolean isUserResolvableError(int errorCode) {
		return GooglePlayServicesUtilLight.isUserRecoverableError(errorCode);
	}

	/**
	 * True when the result may only mean that Play services is being updated.
	 */
	public static boolean isUserRecoverableCode(Context context, int errorCode) {
		return GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(context, errorCode);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			Wrappers.packageManager(context).getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
