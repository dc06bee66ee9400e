/*
 * Adds the services array of a reply, mapped to a list of Service; getServices returns null, not
 * an empty list, when it is absent.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Service;

import java.util.List;

/** Respuesta con {"services": ...}. */
public final class ClientServicesResponse extends ApiResponse {
    @Expose
    @SerializedName("services")
    private List<Service> services;

    public List<Service> getServices() {
        return this.services;
    }
}
