package cat.bcn.bicingjoc.model;

public class ApiResult {

    private boolean success;
    private int code;
    private String message;

    public int getCode() {
        return this.code;
    }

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

    public void setMessage(String message) {
        this.message = message;
    }
}
