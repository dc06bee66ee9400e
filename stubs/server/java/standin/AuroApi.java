/* Stand-in for the SDK's authentication server: the routes StandInServer serves for AuroManager's calls. */
package standin;

public final class AuroApi {
    private final StandInServer server;

    AuroApi(StandInServer server) {
        this.server = server;
        reset();
    }

    void reset() {
    }
}
