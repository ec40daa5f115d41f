/*
 * Mutable holder for one trip's figures, filled through setters. These are calories, points, CO2,
 * distance, height, happiness, station names, start and end times as Joda DateTime values, a list
 * of Metric entries and an optional MyStation. Unlike most of the model types beside it, it has no
 * Parcel support of its own.
 */
package cat.bcn.bicingjoc.model;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Trip {
	/**
	 * currentPoints and points are separate fields with separate accessors; neither is computed
	 * from the other here.
	 */
	private int calories, currentPoints, points;
	private float co2, happiness, distance, height;
	private String endStationName, message, startStationName;
	private boolean active;
	private ArrayList<Metric> entries;
	private DateTime startTime, endTime;
	private MyStation station;

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * Stores the caller's list itself rather than a copy, and getEntries hands back that same
	 * list, so changes made through either reference are seen through the other.
	 */
	public void setEntries(ArrayList<Metric> entries) {
		this.entries = entries;
	}

	public void setStartTime(DateTime startTime) {
		this.startTime = startTime;
	}

	public int getCalories() {
		return calories;
	}

	public float getCo2() {
		return co2;
	}

	public int getCurrentPoints() {
		return currentPoints;
	}

	public String getEndStationName() {
		return endStationName;
	}

	public float getDistance() {
		return distance;
	}

	public DateTime getEndTime() {
		return endTime;
	}

	public float getHappiness() {
		return happiness;
	}

	public float getHeight() {
		return height;
	}

	public String getMessage() {
		return message;
	}

	public MyStation getStation() {
		return station;
	}

	public String getStartStationName() {
		return startStationName;
	}

	public int getPoints() {
		return points;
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

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setCo2(float co2) {
		this.co2 = co2;
	}

	public void setCurrentPoints(int currentPoints) {
		this.currentPoints = currentPoints;
	}

	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setEndTime(DateTime endTime) {
		this.endTime = endTime;
	}

	public void setHappiness(float happiness) {
		this.happiness = happiness;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * station may be left null; nothing in this class requires it to be set.
	 */
	public void setStation(MyStation station) {
		this.station = station;
	}

	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}
}
