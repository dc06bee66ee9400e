package app.health.model;

import v5.a_2;
import v5.c_2;

/**
 * Some fields only ever take fixed values: the no-argument setters write a constant community,
 * requester code and requester text. codigoCentroSalud is an int and stays 0 until set.
 */
public final class ConsultationRequest {
    /**
     * Campo de tipo String.
     */
    @a_2
    @c_2("Cipa")
    private String cipa;
    /**
     * Campo de tipo int.
     */
    @a_2
    @c_2("CodigoCentroSalud")
    private int codigoCentroSalud;
    @a_2
    @c_2("CodigoMotivo")
    private String codigoMotivo;
    /**
     * Campo de tipo String.
     */
    @a_2
    @c_2("TextoMotivo")
    private String textoMotivo;
    /**
     * Campo de tipo String.
     */
    @a_2
    @c_2("Telefono")
    private String telefono;
    @a_2
    @c_2("CodComunidad")
    private String codComunidad;
    /**
     * Campo de tipo String.
     */
    @a_2
    @c_2("CodigoSolicitante")
    private String codigoSolicitante;
    /**
     * Campo de tipo String.
     */
    @a_2
    @c_2("TextoSolicitante")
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
