package cat.bcn.bicingjoc.model;

import java.util.ArrayList;

public class StationInfo {

    private String code;
    private String name;
    private String address;
    private String zone;
    private String district;
    private boolean open;
    private int slots;
    private ArrayList<String> tags;

    public String getAddress() {
        return this.address;
    }

    public String getCode() {
        return this.code;
    }

    public String getDistrict() {
        return this.district;
    }

    public String getZone() {
        return zone;
    }

    public String getName() {
        return this.name;
    }

    public int getSlots() {
        return this.slots;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public boolean isOpen() {
        return this.open;
    }

    public void setAddress(String address) { this.address = address; }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setZone(String zone) { this.zone = zone; }

    public void setName(String name) {
        this.name = name;
    }

    public void setSlots(int slots) { this.slots = slots; }

    public void setTags(ArrayList<String> tags) { this.tags = tags; }
}
