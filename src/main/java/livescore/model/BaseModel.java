/*
 * Generic envelope that Gson fills from a JSON response: a status code, one error, a list of
 * errors and a payload of type T, such as the match list that LiveScoreApi calls return.
 */
package livescore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseModel<T> {

    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("exceptionInfo")
    private NesineApiError exceptionInfo;
    @SerializedName("exceptionInfoList")
    private List<NesineApiError> exceptionInfoList;
    @SerializedName("data")
    private T data;

    public int getStatusCode() {
        return statusCode;
    }

    public NesineApiError getExceptionInfo() {
        return exceptionInfo;
    }

    public List<NesineApiError> getExceptionInfoList() {
        return exceptionInfoList;
    }

    public T getData() {
        return data;
    }

    /**
     * The only setter, so callers can replace the parsed payload while the status and error fields
     * stay as parsed.
     */
    public void setData(T data) {
        this.data = data;
    }
}
