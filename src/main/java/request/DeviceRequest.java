package request;

import body.DeviceBody;

/** Petición de alta o actualización del dispositivo. */
public final class DeviceRequest {
    public DeviceBody body;
}
