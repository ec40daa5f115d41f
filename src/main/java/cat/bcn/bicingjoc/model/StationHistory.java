/*
 * Groups four station names, the most used and the most eco as origin and as destination, with a
 * list of Sample values; every field is set through a plain setter.
 */
package cat.bcn.bicingjoc.model;

import java.util.ArrayList;

public class StationHistory {

    private String mostUsedOriginStation;
    private String mostUsedDestinationStation;
    private String mostEcoOriginStation;
    private String mostEcoDestinationStation;
    /**
     * Starts as an empty list, so getSamples returns non-null until setSamples stores another
     * reference, null included.
     */
    private ArrayList<Sample> samples = new ArrayList<>();

    public String getMostEcoDestinationStation() {
        return this.mostEcoDestinationStation;
    }

    public String getMostEcoOriginStation() {
        return this.mostEcoOriginStation;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<Sample> getSamples() {
        return this.samples;
    }

    public String getMostUsedDestinationStation() {
        return this.mostUsedDestinationStation;
    }

    public String getMostUsedOriginStation() {
        return this.mostUsedOriginStation;
    }

    public void setMostEcoDestinationStation(String mostEcoDestinationStation) { this.mostEcoDestinationStation = mostEcoDestinationStation; }

    public void setMostEcoOriginStation(String mostEcoOriginStation) { this.mostEcoOriginStation = mostEcoOriginStation; }

    /**
     * Stores the given reference without copying, so later changes to that list are seen here.
     */
    public void setSamples(ArrayList<Sample> samples) { this.samples = samples; }

    public void setMostUsedDestinationStation(String mostUsedDestinationStation) { this.mostUsedDestinationStation = mostUsedDestinationStation; }

    public void setMostUsedOriginStation(String mostUsedOriginStation) { this.mostUsedOriginStation = mostUsedOriginStation; }
}
