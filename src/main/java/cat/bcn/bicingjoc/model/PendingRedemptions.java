/*
 * Groups the challenges, contests and optional station still awaiting redemption, and travels as a
 * Parcelable. Only the station reference can change after construction, and only through
 * clearStation. The two lists are written with presence bytes and read back with element class
 * loaders, while the station goes through writeValue and readValue, which also carry null.
 */
package cat.bcn.bicingjoc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PendingRedemptions implements Parcelable {
	private final List<Challenge> challenges;
	private final List<Contest> contests;
	private MyStation station;

	public PendingRedemptions(List<Challenge> challenges, List<Contest> contests, MyStation station) {
		this.challenges = challenges;
		this.contests = contests;
		this.station = station;
	}

	public List<Challenge> getChallenges() {
		return challenges;
	}

	public List<Contest> getContests() {
		return contests;
	}

	public MyStation getStation() {
		return station;
	}

	/**
	 * Counts each challenge and each contest, plus one when a station is present; two challenges,
	 * one contest and a station give 4.
	 */
	public int getTotalCount() {
		return challenges.size() + contests.size() + (station != null ? 1 : 0);
	}

	/**
	 * True exactly when getTotalCount would be above zero, checked without summing.
	 */
	public boolean hasPending() {
		return challenges.size() > 0 || contests.size() > 0 || station != null;
	}

	public void clearStation() {
		station = null;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		if (challenges == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(challenges);
		}
		if (contests == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(contests);
		}
		// writeValue tags the object so that readValue can return either a MyStation or null; the
		// cast on reading relies on only a MyStation or null being written here.
		dest.writeValue(station);
	}

	// Parcelling part

	PendingRedemptions(Parcel in) {
		if (in.readByte() == 0x01) {
			challenges = new ArrayList<>();
			in.readList(challenges, Challenge.class.getClassLoader());
		} else {
			challenges = null;
		}
		if (in.readByte() == 0x01) {
			contests = new ArrayList<>();
			in.readList(contests, Contest.class.getClassLoader());
		} else {
			contests = null;
		}
		station = (MyStation) in.readValue(MyStation.class.getClassLoader());
	}

	public static final Creator<PendingRedemptions> CREATOR = new Creator<PendingRedemptions>() {
		@Override public PendingRedemptions createFromParcel(Parcel source) {
			return new PendingRedemptions(source);
		}

		@Override public PendingRedemptions[] newArray(int size) {
			return new PendingRedemptions[size];
		}
	};
}
