/*
 * Implements IdProvider by returning the string given at construction on every call.
 */
package instanceid;

public final class StaticIdProvider implements IdProvider {

    public final String id;

    public StaticIdProvider(String id) {
        this.id = id;
    }

    @Override
    public final String getId() {
        return this.id;
    }

}
