package cat.bcn.bicingjoc.model;

import org.joda.time.DateTime;

public class Sample {

    private DateTime timestamp;
    private float lowest;
    private float highest;
    private float mean;
    private float median;
    private int count;
    private int total;

    public DateTime getTimestamp() {
        return this.timestamp;
    }

    public void setHighest(float highest) { this.highest = highest; }

    public void setMean(float mean) { this.mean = mean; }

    public void setMedian(float median) { this.median = median; }

    public void setLowest(float lowest) {
        this.lowest = lowest;
    }

    public void setCount(int count) { this.count = count; }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public float getStatistic(int statistic) {
        int i = 0;

        switch (statistic) {
            case 0:
                return lowest;
            case 1:
                return mean;
            case 2:
                return highest;
            case 3:
                i = count;
                break;
            case 4:
                return median;
            case 5:
                return total;
        }

        return (float) i;
    }
}
