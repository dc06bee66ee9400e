package result;

import response.ChallengeResponse;

/** Resultado de una tarea: success indica que la petición se completó sin excepción. */
public final class ChallengeResult {
    public boolean success;
    public ChallengeResponse response;
}
