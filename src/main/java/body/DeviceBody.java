/*
 * Wraps one Device so that Gson writes it under the key "device". The constructor sets the field
 * once.
 */
package body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Device;

/** Cuerpo JSON {"device": {...}}. */
public final class DeviceBody {
    @Expose
    @SerializedName("device")
    public final Device device;

    public DeviceBody(Device device) {
        this.device = device;
    }
}
