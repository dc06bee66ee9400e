/*
 * Wraps a map so that Gson writes it as an object under "data", with the map's own keys.
 */
package body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** Cuerpo JSON {"data": {...}}. */
public final class VerifyDeviceBody {
    @Expose
    @SerializedName("data")
    public final Map<String, ?> data;

    public VerifyDeviceBody(Map<String, ?> data) {
        this.data = data;
    }
}
