/*
 * Rebuilds a Feature from a SafeParcel-encoded parcel by walking its tagged fields up to the
 * object's end offset. Fields may arrive in any order, and ids it does not know are skipped.
 */
package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back what Feature.writeToParcel writes: field 1 name, 2 legacy version, 3 version.
 */
public class FeatureCreator implements Parcelable.Creator<Feature> {

	@Override
	public Feature createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String name = null;
		int legacyVersion = 0;
		// -1 stays when field 3 is absent; Feature then reports the legacy version instead, as the
		// test shows.
		long version = -1;
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 1:
					name = SafeParcelReader.createString(parcel, header);
					break;
				case 2:
					legacyVersion = SafeParcelReader.readInt(parcel, header);
					break;
				case 3:
					version = SafeParcelReader.readLong(parcel, header);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, header);
			}
		}
		// Throws if reading overshot the end offset the header announced.
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new Feature(name, legacyVersion, version);
	}

	@Override
	public Feature[] newArray(int size) {
		return new Feature[size];
	}
}
