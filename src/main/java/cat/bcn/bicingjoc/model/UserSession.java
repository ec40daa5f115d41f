package cat.bcn.bicingjoc.model;

public class UserSession {

    private boolean premium;
    private boolean loggedIn;
    private String firstName;
    private String lastName;
    private String userId;
    private int points;
    private int credits;
    private MyStation homeStation;

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public int getCredits() {
        return this.credits;
    }

    public String getUserId() {
        return this.userId;
    }

    public int getPoints() {
        return this.points;
    }

    public String getFullName() {
        return new StringBuilder("").append(this.firstName).append(" ").append(this.lastName).toString();
    }

    public MyStation getHomeStation() {
        return this.homeStation;
    }

    public boolean isPremium() {
        return this.premium;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setUserId(String userId) { this.userId = userId; }

    public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }

    public void setPoints(int points) { this.points = points; }

    public void setHomeStation(MyStation homeStation) {
        this.homeStation = homeStation;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
