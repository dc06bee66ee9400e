package base;

/**
 * Tarea del SDK: una petición al servidor que se ejecuta de forma síncrona; ApiCall la lanza fuera
 * del hilo principal.
 *
 * @param <Q> Tipo de la petición.
 * @param <R> Tipo del resultado.
 * @param <P> Tipo del progreso (no usado).
 */
public abstract class ApiTask<Q, R, P> {

    /**
     * Resultado de una llamada, entregado en el hilo principal.
     */
    public interface Callback {
        void onSuccess(Object result);

        void onError(Throwable throwable);
    }

    public abstract R execute(Q request);
}
