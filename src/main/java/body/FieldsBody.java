/*
 * Wraps a list of Field so that Gson writes it as an array under "fields". The caller's list
 * itself is kept.
 */
package body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Field;

import java.util.List;

/** Cuerpo JSON {"fields": [...]}. */
public final class FieldsBody {
    @Expose
    @SerializedName("fields")
    public final List<Field> fields;

    public FieldsBody(List<Field> fields) {
        this.fields = fields;
    }
}
