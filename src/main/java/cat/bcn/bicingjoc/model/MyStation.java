package cat.bcn.bicingjoc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A station that can be redeemed
 */
public class MyStation implements Parcelable {
	private int bikes, slots;
	private final String stationName;
	private final int stationNumber, capacity;

	public MyStation(int stationNumber, String stationName, int bikes, int slots, int capacity) {
		this.stationNumber = stationNumber;
		this.stationName = stationName;
		this.bikes = bikes;
		this.slots = slots;
		this.capacity = capacity;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getBikes() {
		return bikes;
	}

	public int getSlots() {
		return slots;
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

	public void setSlots(int slots) {
		this.slots = slots;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(stationNumber);
		dest.writeString(stationName);
		dest.writeInt(bikes);
		dest.writeInt(slots);
		dest.writeInt(capacity);
	}

	// Parcelling part

	protected MyStation(Parcel in) {
		stationNumber = in.readInt();
		stationName = in.readString();
		bikes = in.readInt();
		slots = in.readInt();
		capacity = in.readInt();
	}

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
