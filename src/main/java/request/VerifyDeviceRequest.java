package request;

import body.VerifyDeviceBody;

/** Petición de creación de la verificación del dispositivo. */
public final class VerifyDeviceRequest {
    public VerifyDeviceBody body;
}
