/* Stand-in for the health service's web API: the routes StandInServer serves for the app's requests. */
package standin;

public final class HealthApi {
    private final StandInServer server;

    HealthApi(StandInServer server) {
        this.server = server;
        reset();
    }

    void reset() {
    }
}
