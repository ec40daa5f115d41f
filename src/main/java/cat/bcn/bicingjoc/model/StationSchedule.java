/*
 * Adds to StationInfo a redemption code and description and a start and end DateTime from
 * Joda-Time; all four stay null until set, and no check ties endTime to startTime.
 */
package cat.bcn.bicingjoc.model;

import org.joda.time.DateTime;

public class StationSchedule extends StationInfo {

    private String redemptionCode;
    private String redemptionDescription;
    private DateTime startTime;
    private DateTime endTime;

    public DateTime getStartTime() { return startTime; }
    public String getRedemptionCode() { return redemptionCode; }
    public DateTime getEndTime() { return endTime; }
    public String getRedemptionDescription() { return this.redemptionDescription; }

    public void setStartTime(DateTime startTime) { this.startTime = startTime; }
    public void setRedemptionCode(String redemptionCode) { this.redemptionCode = redemptionCode; }
    public void setEndTime(DateTime endTime) { this.endTime = endTime; }
    public void setRedemptionDescription(String redemptionDescription) { this.redemptionDescription = redemptionDescription; }
}
