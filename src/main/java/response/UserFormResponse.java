/*
 * Adds the fields array of a reply, mapped to a list of Field; getFields returns null when the
 * array is absent.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Field;

import java.util.List;

/** Respuesta con {"fields": ...}. */
public final class UserFormResponse extends ApiResponse {
    @Expose
    @SerializedName("fields")
    private List<Field> fields;

    public List<Field> getFields() {
        return this.fields;
    }
}
