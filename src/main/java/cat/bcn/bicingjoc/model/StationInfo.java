/*
 * Describes one station with an id, name, description, image URL, conditions, open flag, points
 * and tags, and serves as the base that StationSchedule extends.
 */
package cat.bcn.bicingjoc.model;

import java.util.ArrayList;

public class StationInfo {

    private String id;
    private String name;
    private String description;
    private String imageUrl;
    private String conditions;
    private boolean open;
    private int points;
    /**
     * Has no initializer, so getTags returns null until setTags runs. After that, the stored list
     * itself is returned and shared with the caller.
     */
    private ArrayList<String> tags;

    public String getDescription() {
        return this.description;
    }

    public String getId() {
        return this.id;
    }

    public String getConditions() {
        return this.conditions;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public int getPoints() {
        return this.points;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public boolean isOpen() {
        return this.open;
    }

    public void setDescription(String description) { this.description = description; }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoints(int points) { this.points = points; }

    public void setTags(ArrayList<String> tags) { this.tags = tags; }
}
