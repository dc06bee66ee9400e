/*
 * Holds the body of a consultation request for Gson, where each exposed field carries the JSON key
 * it is written under. The class offers only setters, so values are read back solely through
 * serialization. Callers fill the varying data through the setters that take an argument, and
 * three fixed values through the setters that take none. Any String field left unset stays null,
 * and the health centre code stays 0.
 */
package app.health.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ConsultationRequest {
    /**
     * Campo de tipo String.
     */
    @Expose
    @SerializedName("Cipa")
    private String cipa;
    /**
     * Campo de tipo int.
     */
    @Expose
    @SerializedName("CodigoCentroSalud")
    private int codigoCentroSalud;
    @Expose
    @SerializedName("CodigoMotivo")
    private String codigoMotivo;
    /**
     * Campo de tipo String.
     */
    @Expose
    @SerializedName("TextoMotivo")
    private String textoMotivo;
    /**
     * Campo de tipo String.
     */
    @Expose
    @SerializedName("Telefono")
    private String telefono;
    @Expose
    @SerializedName("CodComunidad")
    private String codComunidad;
    /**
     * Campo de tipo String.
     */
    @Expose
    @SerializedName("CodigoSolicitante")
    private String codigoSolicitante;
    /**
     * Campo de tipo String.
     */
    @Expose
    @SerializedName("TextoSolicitante")
    private String textoSolicitante;

    public void setCipa(String cipa) {
        this.cipa = cipa;
    }

    public void setCodComunidadSacyl() {
        this.codComunidad = "SACYL";
    }

    public void setCodigoCentroSalud(int codigoCentroSalud) {
        this.codigoCentroSalud = codigoCentroSalud;
    }

    public void setCodigoMotivo(String codigoMotivo) {
        this.codigoMotivo = codigoMotivo;
    }

    /**
     * The setters without arguments each write a fixed constant, so it does not matter when they
     * are called relative to the other setters.
     */
    public void setCodigoSolicitanteDefault() {
        this.codigoSolicitante = "02";
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setTextoMotivo(String textoMotivo) {
        this.textoMotivo = textoMotivo;
    }

    public void setTextoSolicitanteSacylConecta() {
        this.textoSolicitante = "SACYL CONECTA";
    }
}
