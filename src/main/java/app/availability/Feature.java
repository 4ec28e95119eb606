/*
 * Describes a named feature with a version and writes it to a Parcel in safe-parcel layout, with
 * FeatureCreator rebuilding instances. Equality, hashing and the text form all use the name plus
 * the effective version from getVersion. Instances built through different constructors therefore
 * compare equal when those two values match.
 */
package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class Feature extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
	public static final Parcelable.Creator<Feature> CREATOR = new FeatureCreator();

	private final String name;
	@Deprecated
	private final int legacyVersion;
	private final long version;

	public Feature(String name, int legacyVersion, long version) {
		this.name = name;
		this.legacyVersion = legacyVersion;
		this.version = version;
	}

	public Feature(String name, long version) {
		this.name = name;
		this.version = version;
		// Setting the legacy value to -1 makes getVersion return version directly.
		this.legacyVersion = -1;
	}

	public String getName() {
		return this.name;
	}

	public long getVersion() {
		// A version of -1 falls back to the legacy int. For example, new Feature("x", 5, -1)
		// reports 5.
		return version == -1 ? legacyVersion : version;
	}

	@Override
	public boolean equals(Object obj) {
		if ((obj instanceof Feature)) {
			Feature other = (Feature) obj;
			// Names match when they are equal or when both are null.
			return ((getName() != null) && (getName().equals(other.getName())) || ((getName() == null) && (other.getName() == null))) && (getVersion() == other.getVersion());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getName(), getVersion());
	}

	@Override
	public String toString() {
		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("name", getName());
		helper.add("version", Long.valueOf(getVersion()));
		return helper.toString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeString(parcel, 1, getName(), false);
		// Field 2 holds the raw legacy value and field 3 the effective version. A version of -1 is
		// therefore written in field 3 as the legacy number.
		SafeParcelWriter.writeInt(parcel, 2, this.legacyVersion);
		SafeParcelWriter.writeLong(parcel, 3, getVersion());
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}
}
