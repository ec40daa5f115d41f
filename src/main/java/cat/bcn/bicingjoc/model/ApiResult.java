/*
 * Carries a result as a success flag, a numeric code, a message and a points value, each read and
 * written through plain getters and setters; any field never set stays false, 0 or null.
 */
package cat.bcn.bicingjoc.model;

public class ApiResult {

    private boolean success;
    private int code;
    private String message;
    private int points;

    public int getCode() {
        return this.code;
    }

    public int getPoints() { return this.points; }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSuccess(boolean success) { this.success = success; }

    public void setPoints(int points) { this.points = points; }

    public void setMessage(String message) {
        this.message = message;
    }
}
