/*
 * Back reference to the NetworkRequestTask whose run created it.
 */
package app.analytics;

public final class RequestState {

    public final NetworkRequestTask owner;

    public RequestState(NetworkRequestTask owner) {
        this.owner = owner;
    }
}
