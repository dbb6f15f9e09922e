package it.taldalor.api.response;

/**
 * Answer of the reader's save calls: only the status is read ("OK" on success).
 */
public class ApiResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
