/*
 * Lets a tip travel inside a Bundle or Intent by flattening its two keys and image into a Parcel,
 * and rebuilding it from one.
 */
package cat.bcn.bicingjoc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tip shown by TipsFragment: the keys of its localized title and description, and its image
 */
public class TipData implements Parcelable {
	public final String title, description;
	public final int image;

	public TipData(String title, String description, int image) {
		this.title = title;
		this.description = description;
		this.image = image;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(image);
	}

	// Parcelling part

	protected TipData(Parcel in) {
		// Reads the fields in the same order writeToParcel wrote them; changing one order without
		// the other would swap the title and description.
		title = in.readString();
		description = in.readString();
		image = in.readInt();
	}

	/**
	 * Android looks up this static field to rebuild TipData objects and arrays from a parcel.
	 */
	public static final Creator<TipData> CREATOR = new Creator<TipData>() {
		@Override
		public TipData createFromParcel(Parcel in) {
			return new TipData(in);
		}

		@Override
		public TipData[] newArray(int size) {
			return new TipData[size];
		}
	};
}
