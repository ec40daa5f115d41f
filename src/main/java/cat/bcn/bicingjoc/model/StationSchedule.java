package cat.bcn.bicingjoc.model;

import org.joda.time.DateTime;

public class StationSchedule extends StationInfo {

    private String address2;
    private String name2;
    private DateTime startTime;
    private DateTime endTime;

    public DateTime getStartTime() { return startTime; }
    public String getAddress2() { return address2; }
    public DateTime getEndTime() { return endTime; }
    public String getName2() { return this.name2; }

    public void setStartTime(DateTime startTime) { this.startTime = startTime; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public void setEndTime(DateTime endTime) { this.endTime = endTime; }
    public void setName2(String name2) { this.name2 = name2; }
}
