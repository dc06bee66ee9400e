/*
 * Wraps a single public, mutable string that starts as null.
 */
package app.health.model;

public class ValueHolder {
    public String value;
}
