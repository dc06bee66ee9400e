package result;

import response.DeviceVerifyResponse;

/** Resultado de una tarea: success indica que la petición se completó sin excepción. */
public final class TaskResult {
    public boolean success;
    public DeviceVerifyResponse response;
}
