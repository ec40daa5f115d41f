/*
 * Holds the player's profile: playing and conditions-accepted flags, first and last name, alias,
 * points, age and a MyStation home station. LoginManager.finishLogin reads isPlaying to refuse
 * premium logins for players who are not playing.
 */
package cat.bcn.bicingjoc.model;

public class UserSession {

    private boolean playing;
    private boolean conditionsAccepted;
    private String firstName;
    private String lastName;
    private String alias;
    private int points;
    private int age;
    private MyStation homeStation;

    public boolean isConditionsAccepted() {
        return this.conditionsAccepted;
    }

    public int getAge() {
        return this.age;
    }

    public String getAlias() {
        return this.alias;
    }

    public int getPoints() {
        return this.points;
    }

    /**
     * Joins the first and last name with one space. A null part is appended as the text "null", so
     * a first name "X" with no last name gives "X null".
     */
    public String getFullName() {
        return new StringBuilder("").append(this.firstName).append(" ").append(this.lastName).toString();
    }

    public MyStation getHomeStation() {
        return this.homeStation;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAlias(String alias) { this.alias = alias; }

    public void setConditionsAccepted(boolean conditionsAccepted) { this.conditionsAccepted = conditionsAccepted; }

    public void setPoints(int points) { this.points = points; }

    public void setHomeStation(MyStation homeStation) {
        this.homeStation = homeStation;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
