/*
 * Gives one shared entry point for checking whether Google Play services is available and for
 * building intents that resolve an availability error. Most methods pass straight through to
 * AvailabilityUtil. This class adds four things: the choice of resolution intent for each error
 * code, wrapping that intent in a PendingIntent, a diagnostic tag string, and the remapping of
 * user-recoverable check results. Callers get the shared instance from getInstance, and the
 * package-private constructor limits other instances to this package.
 */
package app.availability;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zzg;

public class Availability {

	/**
	 * Version that the one-argument checkAvailability passes on when the caller gives none.
	 */
	public static final int gmsVersion = AvailabilityUtil.VERSION_CODE;

	private final static Availability instance = new Availability();

	Availability() {

	}
	public static Availability getInstance() {
		return instance;
	}

	/**
	 * Builds gcore_, then gmsVersion, packageTag, the package name and the app's versionCode,
	 * joined by hyphens. The hyphens are always appended, so each field keeps its position even
	 * when its value is missing.
	 */
	private static String buildErrorTag(Context context, String packageTag) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("gcore_");
		localStringBuilder.append(gmsVersion);
		localStringBuilder.append("-");
		if (!TextUtils.isEmpty(packageTag))
			localStringBuilder.append(packageTag);
		localStringBuilder.append("-");
		if (context != null)
			localStringBuilder.append(context.getPackageName());
		localStringBuilder.append("-");
		if (context != null) {
			try {
				// If the app's own package cannot be found, the exception is swallowed and the
				// version slot stays empty.
				localStringBuilder.append(com.google.android.gms.common.wrappers.Wrappers.packageManager(context).getPackageInfo(context.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		}
		return localStringBuilder.toString();
	}

	public void initialize(Context context) {
		AvailabilityUtil.initialize(context);
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return AvailabilityUtil.isGooglePlayServicesAvailable(context);
	}

	@Deprecated
	public Intent getErrorResolutionIntent(int errorCode) {
		return getErrorResolutionIntent(null, errorCode, null);
	}

	/**
	 * SERVICE_MISSING and SERVICE_VERSION_UPDATE_REQUIRED get a tagged intent from zzg.zza, or
	 * zzg.zzs on a wearable without Play Store. SERVICE_DISABLED gets zzg.zzg for the services
	 * package, and every other code returns null.
	 */
	public Intent getErrorResolutionIntent(Context context, int errorCode, String packageTag) {
		if (errorCode != ConnectionResult.SERVICE_MISSING
				&& errorCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			if (errorCode != ConnectionResult.SERVICE_DISABLED) {
				return null;
			}
			return zzg.zzg("com.google.android.gms");
		}
		// The wearable check needs a context, so a null context, as from the deprecated overload,
		// always reaches the tagged intent.
		if (context != null && com.google.android.gms.common.util.DeviceProperties.isWearableWithoutPlayStore(context)) {
			return zzg.zzs();
		}
		return zzg.zza("com.google.android.gms", buildErrorTag(context, packageTag));
	}

	public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode) {
		return getErrorResolutionPendingIntent(context, errorCode, requestCode, null);
	}

	/**
	 * Returns null whenever the code has no resolution intent. FLAG_UPDATE_CURRENT makes a
	 * matching existing PendingIntent take on this intent's extras.
	 */
	public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode, String packageTag) {
		Intent intent = getErrorResolutionIntent(context, errorCode, packageTag);
		if (intent == null) {
			return null;
		}
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public String getErrorString(int errorCode) {
		return AvailabilityUtil.getErrorString(errorCode);
	}

	public int checkAvailability(Context context) {
		return checkAvailability(context, gmsVersion);
	}

	/**
	 * The parameter shadows the static gmsVersion field, so callers can check against a version
	 * other than the default.
	 */
	public int checkAvailability(Context context, int gmsVersion) {
		int result = AvailabilityUtil.checkAvailability(context, gmsVersion);
		// A user-recoverable result is reported as SERVICE_UPDATING (18) instead of its raw code.
		return AvailabilityUtil.isUserRecoverableCode(context, result) ? ConnectionResult.SERVICE_UPDATING : result;
	}

	public boolean isUserResolvableError(int errorCode) {
		return AvailabilityUtil.isUserResolvableError(errorCode);
	}

	public boolean isUserRecoverableCode(Context context, int errorCode) {
		return AvailabilityUtil.isUserRecoverableCode(context, errorCode);
	}

	public boolean isPackageInstalled(Context context, String packageName) {
		return AvailabilityUtil.isPackageInstalled(context, packageName);
	}
}
