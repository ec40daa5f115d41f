package cat.bcn.bicingjoc.model;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Trip {
	private int count, index, rank;
	private float distance, speed, elevation, average;
	private String name, address, code;
	private boolean active;
	private ArrayList<Metric> entries;
	private DateTime startTime, endTime;
	private MyStation station;

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setEntries(ArrayList<Metric> entries) {
		this.entries = entries;
	}

	public void setStartTime(DateTime startTime) {
		this.startTime = startTime;
	}

	public int getCount() {
		return count;
	}

	public float getDistance() {
		return distance;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public float getElevation() {
		return elevation;
	}

	public DateTime getEndTime() {
		return endTime;
	}

	public float getSpeed() {
		return speed;
	}

	public float getAverage() {
		return average;
	}

	public String getAddress() {
		return address;
	}

	public MyStation getStation() {
		return station;
	}

	public String getCode() {
		return code;
	}

	public int getRank() {
		return rank;
	}

	public ArrayList<Metric> getEntries() {
		return entries;
	}

	public DateTime getStartTime() {
		return startTime;
	}

	public boolean isActive() {
		return active;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setElevation(float elevation) {
		this.elevation = elevation;
	}

	public void setEndTime(DateTime endTime) {
		this.endTime = endTime;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setAverage(float average) {
		this.average = average;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setStation(MyStation station) {
		this.station = station;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
