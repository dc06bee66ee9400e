/*
 * Models one field entry as four strings (id, name, type and value), read from and written to JSON
 * by Gson under capitalised keys such as Id_campo.
 */
package es.fenmerio.mobile.sdk.auro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Field {
    /**
     * The JSON keys differ from the Java names, so renaming a Java field keeps the wire format,
     * but changing an annotation breaks it.
     */
    @Expose
    @SerializedName("Id_campo")
    private String id;
    @Expose
    @SerializedName("Nombre_campo")
    private String name;
    @Expose
    @SerializedName("Tipo_campo")
    private String type;
    @Expose
    @SerializedName("Valor_campo")
    private String value;

    /**
     * Leaves every field null; the four-argument constructor sets them in id, name, type, value
     * order.
     */
    public Field() {
    }

    public Field(String id, String name, String type, String value) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    /**
     * The value stays a string whatever type holds; no conversion happens here.
     */
    public String getValue() {
        return this.value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", id=").append(this.id).append(", name=").append(this.name)
                .append(", type=").append(this.type).append(", value=").append(this.value).append("]").toString();
    }
}
