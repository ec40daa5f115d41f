/*
 * Holds one challenge with its progress, points and redemption state, filled through setters and
 * passed between Android components as a Parcelable. Redemption state is derived rather than
 * stored: a challenge counts as redeemed once a redeem date is set, and as redeemable while it is
 * unredeemed with progress of 100 or more. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package cat.bcn.bicingjoc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class Challenge implements Parcelable {
	private Date redeemDate;
	private String description;
	private boolean active, available;
	private String imageUrl;
	private String title;
	private float progress;
	private int id, points;

	public Challenge() {}

	/**
	 * Returns the first challenge in list order whose active flag is set, or null when none is set
	 * or the list is empty; the found flag stops the loop at that first match.
	 */
	public static Challenge findActive(List<Challenge> list) {
		Challenge result = null;
		boolean found = false;
		for (int i = 0; i < list.size() && !found; i++) {
			Challenge ch = list.get(i);
			if (ch.active) {
				found = true;
				result = ch;
			}
		}

		return result;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public float getProgress() {
		return progress;
	}

	public int getPoints() {
		return points;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isProgressFull() {
		return progress >= 100;
	}

	/**
	 * Progress is compared against 100. For example, progress 100 with no redeem date gives true,
	 * while the same progress after setRedeemDate gives false.
	 */
	public boolean isRedeemable() {
		return !isRedeemed() && progress >= 100;
	}

	public boolean isRedeemed() {
		return redeemDate != null;
	}

	public boolean isActive() {
		return active;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setRedeemDate(Date redeemDate) {
		this.redeemDate = redeemDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(points);
		dest.writeFloat(progress);
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeByte((byte) (available ? 1 : 0));
		dest.writeString(imageUrl);
		// A null redeem date is written as -1, and the Parcel constructor reads it back as null.
		dest.writeLong(redeemDate != null ? redeemDate.getTime() : -1);
	}

	// Parcelling part

	protected Challenge(Parcel in) {
		// Fields are read in exactly the order writeToParcel wrote them; reordering either side
		// shifts every later value.
		id = in.readInt();
		title = in.readString();
		description = in.readString();
		points = in.readInt();
		progress = in.readFloat();
		active = in.readByte() != 0;
		available = in.readByte() != 0;
		imageUrl = in.readString();
		long ts = in.readLong();
		redeemDate = ts != -1 ? new Date(ts) : null;
	}

	public static final Creator<Challenge> CREATOR = new Creator<Challenge>() {
		@Override
		public Challenge createFromParcel(Parcel source) {
			return new Challenge(source);
		}

		@Override
		public Challenge[] newArray(int size) {
			return new Challenge[size];
		}
	};
}
