/*
 * Adds the device object of a reply, mapped to Device; getDevice returns null when the reply lacks
 * it.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Device;

/** Respuesta con {"device": ...}. */
public final class DeviceResponse extends ApiResponse {
    @Expose
    @SerializedName("device")
    private Device device;

    public Device getDevice() {
        return this.device;
    }
}
