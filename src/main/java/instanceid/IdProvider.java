/*
 * Declares one deprecated accessor that returns a string id.
 */
package instanceid;

@Deprecated
public interface IdProvider {
    String getId();
}
