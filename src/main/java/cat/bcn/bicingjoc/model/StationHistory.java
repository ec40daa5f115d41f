package cat.bcn.bicingjoc.model;

import java.util.ArrayList;

public class StationHistory {

    private String name;
    private String address;
    private String district;
    private String zone;
    private ArrayList<Sample> samples = new ArrayList<>();

    public String getZone() {
        return this.zone;
    }

    public String getDistrict() {
        return this.district;
    }

    public ArrayList<Sample> getSamples() {
        return this.samples;
    }

    public String getAddress() {
        return this.address;
    }

    public String getName() {
        return this.name;
    }

    public void setZone(String zone) { this.zone = zone; }

    public void setDistrict(String district) { this.district = district; }

    public void setSamples(ArrayList<Sample> samples) { this.samples = samples; }

    public void setAddress(String address) { this.address = address; }

    public void setName(String name) { this.name = name; }
}
