/*
 * Adds the data object as an untyped map, so nested values keep Gson's generic types, such as
 * Double for numbers.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** Respuesta con {"data": ...}. */
public final class DeviceVerifyResponse extends ApiResponse {
    @Expose
    @SerializedName("data")
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return this.data;
    }
}
