/*
 * Holds an immutable contest: its dates, goals, rewards, progress and whether the player is taking
 * part, and moves it between Android components as a Parcelable. Goals and rewards travel as
 * nested Parcelable lists, each preceded by a presence byte so that a null list survives the round
 * trip, and null dates are encoded as -1. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package cat.bcn.bicingjoc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A contest
 */
public class Contest implements Parcelable {
	private final int number;
	private final String name, description, imageUrl;
	private final Date startDate, endDate, redeemDate;
	private final List<Goal> goals;
	private final List<Reward> rewards;
	private final float progress;
	private final boolean playing;

	public Contest(int number, String name, String description,
	               Date startDate, Date endDate, List<Goal> goals,
	               List<Reward> rewards, String imageUrl, boolean playing,
	               float progress, Date redeemDate) {
		this.number = number;
		this.name = name;
		this.description = description;
		this.startDate = startDate;
		this.endDate = endDate;
		this.goals = goals;
		this.rewards = rewards;
		this.imageUrl = imageUrl;
		this.playing = playing;
		this.progress = progress;
		this.redeemDate = redeemDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getDescription() {
		return description;
	}

	public int getNumber() {
		return number;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public Date getRedeemDate() {
		return redeemDate;
	}

	/**
	 * Progress percentage
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * Scans rewards in order and returns the amount of the first one whose kind equals "POINTS",
	 * or 0 when none matches or the list is empty. For rewards ("X",1), ("POINTS",50),
	 * ("POINTS",20) the result is 50, because the found flag stops the loop at the first match.
	 */
	public int getPointsReward() {
		boolean found = false;
		int pts = 0;
		int index = 0;
		while (!found && index < rewards.size()) {
			Contest.Reward reward = rewards.get(index);
			if (reward.kind.equals("POINTS")) {
				found = true;
				pts = reward.amount;
			}
			index++;
		}
		return pts;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * True once progress reaches 100, consistent with getProgress being a percentage; a progress
	 * of 99.9 is still incomplete.
	 */
	public boolean isComplete() {
		return progress >= 100;
	}

	public boolean isPlaying() {
		return playing;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(number);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeLong(startDate != null ? startDate.getTime() : -1);
		dest.writeLong(endDate != null ? endDate.getTime() : -1);
		// A leading 0x00 or 0x01 byte marks whether the list follows, so the reader can restore a
		// null list as null instead of as an empty list.
		if (goals == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			// writeList records each element's class along with its data, which is why the reader
			// passes the element class loader.
			dest.writeList(goals);
		}
		if (rewards == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(rewards);
		}
		dest.writeString(imageUrl);
		dest.writeByte((byte) (playing ? 1 : 0));
		dest.writeFloat(progress);
		dest.writeLong(redeemDate != null ? redeemDate.getTime() : -1);
	}

	// Parcelling part

	private Contest(Parcel in) {
		this.number = in.readInt();
		this.name = in.readString();
		this.description = in.readString();
		// A single ts variable is reused for all three date slots, and -1 maps back to null.
		long ts = in.readLong();
		this.startDate = ts == -1 ? null : new Date(ts);
		ts = in.readLong();
		this.endDate = ts == -1 ? null : new Date(ts);
		if (in.readByte() == 0x01) {
			// Lists are read into a fresh ArrayList, so the restored contest holds its own list
			// objects.
			goals = new ArrayList<>();
			in.readList(goals, Goal.class.getClassLoader());
		} else {
			goals = null;
		}
		if (in.readByte() == 0x01) {
			rewards = new ArrayList<>();
			in.readList(rewards, Reward.class.getClassLoader());
		} else {
			rewards = null;
		}
		this.imageUrl = in.readString();
		this.playing = in.readByte() != 0;
		this.progress = in.readFloat();
		ts = in.readLong();
		this.redeemDate = ts == -1 ? null : new Date(ts);
	}

	/**
	 * One named goal of the contest with its own progress value, parcelled as name and then
	 * progress.
	 */
	public static class Goal implements Parcelable {
		private final String name;
		private final float progress;

		public Goal(String name, float progress) {
			this.name = name;
			this.progress = progress;
		}

		@Override public int describeContents() {
			return 0;
		}

		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeFloat(progress);
		}

		// Parcelling part

		Goal(Parcel in) {
			this.name = in.readString();
			this.progress = in.readFloat();
		}

		public static final Creator<Goal> CREATOR = new Creator<Goal>() {
			@Override public Goal createFromParcel(Parcel in) {
				return new Goal(in);
			}

			@Override public Goal[] newArray(int size) {
				return new Goal[size];
			}
		};
	}

	/**
	 * A reward described by a kind string and an amount; getPointsReward looks for the kind
	 * "POINTS".
	 */
	public static class Reward implements Parcelable {
		private final String kind;
		private final int amount;

		public Reward(String kind, int amount) {
			this.kind = kind;
			this.amount = amount;
		}

		public int getAmount() {
			return amount;
		}

		public String getKind() {
			return kind;
		}

		@Override public int describeContents() {
			return 0;
		}

		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(kind);
			dest.writeInt(amount);
		}

		// Parcelling part

		Reward(Parcel in) {
			this.kind = in.readString();
			this.amount = in.readInt();
		}

		public static final Creator<Reward> CREATOR = new Creator<Reward>() {
			@Override public Reward createFromParcel(Parcel in) {
				return new Reward(in);
			}

			@Override public Reward[] newArray(int size) {
				return new Reward[size];
			}
		};
	}

	/**
	 * Rebuilds a Contest through the private Parcel constructor; newArray supports typed array
	 * reads from a Parcel.
	 */
	public static final Creator<Contest> CREATOR = new Creator<Contest>() {
		@Override
		public Contest createFromParcel(Parcel in) {
			return new Contest(in);
		}

		@Override
		public Contest[] newArray(int size) {
			return new Contest[size];
		}
	};
}
