package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.q;
import com.google.android.gms.common.internal.w.c_2;

public class Feature extends com.google.android.gms.common.internal.w.a_2 {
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
		// -1 marks the legacy version as unset.
		this.legacyVersion = -1;
	}

	public String getName() {
		return this.name;
	}

	public long getVersion() {
		// A version of -1 falls back to legacyVersion. For example, Feature("x", 3, -1) reports 3.
		return version == -1 ? legacyVersion : version;
	}

	@Override
	public boolean equals(Object obj) {
		if ((obj instanceof Feature)) {
			Feature other = (Feature) obj;
			// Compares name (two nulls count as equal) and effective version, the same fields
			// hashCode uses.
			return ((getName() != null) && (getName().equals(other.getName())) || ((getName() == null) && (other.getName() == null))) && (getVersion() == other.getVersion());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return q.b(getName(), getVersion());
	}

	@Override
	public String toString() {
		q.a_2 helper = q.c(this);
		helper.a("name", getName());
		helper.a("version", Long.valueOf(getVersion()));
		return helper.toString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		int start = c_2.a(parcel);
		c_2.l(parcel, 1, getName(), false);
		// Field 2 holds the raw legacyVersion, while field 3 holds the effective version.
		c_2.h(parcel, 2, this.legacyVersion);
		c_2.j(parcel, 3, getVersion());
		c_2.b(parcel, start);
	}
}
