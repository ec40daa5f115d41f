/*
 * Holds activity statistics recorded for one Joda DateTime and exposes them by numeric index
 * through getStatistic.
 */
package cat.bcn.bicingjoc.model;

import org.joda.time.DateTime;

public class Sample {

    private DateTime timestamp;
    private float calories;
    private float avgSpeed;
    private float distance;
    private float co2;
    private int points;
    private int routesCount;

    public DateTime getTimestamp() {
        return this.timestamp;
    }

    public void setAvgSpeed(float avgSpeed) { this.avgSpeed = avgSpeed; }

    public void setDistance(float distance) { this.distance = distance; }

    public void setCo2(float co2) { this.co2 = co2; }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setPoints(int points) { this.points = points; }

    public void setRoutesCount(int routesCount) {
        this.routesCount = routesCount;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Indices 0 to 5 map to calories, distance, avgSpeed, points, co2 and routesCount. The int
     * fields are widened to float, so points 12 returns 12.0f, and any other index, such as 6 or
     * -1, returns 0.
     */
    public float getStatistic(int statistic) {
        switch (statistic) {
            case 0:
                return calories;
            case 1:
                return distance;
            case 2:
                return avgSpeed;
            case 3:
                return points;
            case 4:
                return co2;
            case 5:
                return routesCount;
        }

        return 0;
    }
}
