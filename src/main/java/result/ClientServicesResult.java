package result;

import response.ClientServicesResponse;

/** Resultado de una tarea: success indica que la petición se completó sin excepción. */
public final class ClientServicesResult {
    public boolean success;
    public ClientServicesResponse response;
}
