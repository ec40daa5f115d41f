/*
 * Describes a station with its number, name, capacity and two mutable bike counts, and travels
 * between Android components as a Parcelable. Number, name and capacity are fixed at construction;
 * only bikes and earnedBikes can change afterwards, through their setters.
 */
package cat.bcn.bicingjoc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A station that can be redeemed
 */
public class MyStation implements Parcelable {
	private int bikes, earnedBikes;
	private final String stationName;
	private final int stationNumber, capacity;

	public MyStation(int stationNumber, String stationName, int bikes, int earnedBikes, int capacity) {
		this.stationNumber = stationNumber;
		this.stationName = stationName;
		this.bikes = bikes;
		this.earnedBikes = earnedBikes;
		this.capacity = capacity;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getBikes() {
		return bikes;
	}

	public int getEarnedBikes() {
		return earnedBikes;
	}

	public int getStationNumber() {
		return stationNumber;
	}

	public String getStationName() {
		return stationName;
	}

	public void setBikes(int bikes) {
		this.bikes = bikes;
	}

	public void setEarnedBikes(int earnedBikes) {
		this.earnedBikes = earnedBikes;
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * The write order is number, name, bikes, earnedBikes, capacity. The Parcel constructor must
	 * read in the same order, or values land in the wrong fields, since all of them except the
	 * name are ints.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(stationNumber);
		dest.writeString(stationName);
		dest.writeInt(bikes);
		dest.writeInt(earnedBikes);
		dest.writeInt(capacity);
	}

	// Parcelling part

	protected MyStation(Parcel in) {
		stationNumber = in.readInt();
		stationName = in.readString();
		bikes = in.readInt();
		earnedBikes = in.readInt();
		capacity = in.readInt();
	}

	/**
	 * Recreates instances through the protected Parcel constructor.
	 */
	public static final Creator<MyStation> CREATOR = new Creator<MyStation>() {
		@Override
		public MyStation createFromParcel(Parcel in) {
			return new MyStation(in);
		}

		@Override
		public MyStation[] newArray(int size) {
			return new MyStation[size];
		}
	};
}
