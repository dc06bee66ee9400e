package result;

import response.DeviceResponse;

/** Resultado de una tarea: success indica que la petición se completó sin excepción. */
public final class DeviceResult {
    public boolean success;
    public DeviceResponse response;
}
