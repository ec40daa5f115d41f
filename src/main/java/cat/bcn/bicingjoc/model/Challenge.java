package cat.bcn.bicingjoc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class Challenge implements Parcelable {
	private Date redeemDate;
	private String description;
	private boolean active, completed;
	private String status;
	private String title;
	private float progress;
	private int points, goal;

	public Challenge() {}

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

	public int getPoints() {
		return points;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public float getProgress() {
		return progress;
	}

	public int getGoal() {
		return goal;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isProgressFull() {
		return progress >= 100;
	}

	public boolean isRedeemable() {
		return !isRedeemed() && progress >= 100;
	}

	public boolean isRedeemed() {
		return redeemDate != null;
	}

	public boolean isActive() {
		return active;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setRedeemDate(Date redeemDate) {
		this.redeemDate = redeemDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(points);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(goal);
		dest.writeFloat(progress);
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeByte((byte) (completed ? 1 : 0));
		dest.writeString(status);
		dest.writeLong(redeemDate != null ? redeemDate.getTime() : -1);
	}

	// Parcelling part

	protected Challenge(Parcel in) {
		points = in.readInt();
		title = in.readString();
		description = in.readString();
		goal = in.readInt();
		progress = in.readFloat();
		active = in.readByte() != 0;
		completed = in.readByte() != 0;
		status = in.readString();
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
