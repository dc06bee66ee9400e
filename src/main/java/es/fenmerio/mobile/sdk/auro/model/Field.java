package es.fenmerio.mobile.sdk.auro.model;

import v5.a_2;
import v5.c_2;

/**
 * Holds id, name, type and value as plain strings. The value is not checked against the type.
 */
public class Field {
    @a_2
    @c_2("Id_campo")
    private String id;
    @a_2
    @c_2("Nombre_campo")
    private String name;
    @a_2
    @c_2("Tipo_campo")
    private String type;
    @a_2
    @c_2("Valor_campo")
    private String value;

    /**
     * Leaves all four fields null.
     */
    public Field() {
    }

    /**
     * Stores the arguments as given. Nulls are accepted.
     */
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
        return androidx.activity.result.a_2.e(new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", id=").append(this.id).append(", name=").append(this.name)
                .append(", type=").append(this.type).append(", value="), this.value, "]");
    }
}
