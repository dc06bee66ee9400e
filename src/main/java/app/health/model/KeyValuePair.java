/*
 * Mutable pair of two strings, built either empty or with both values at once.
 */
package app.health.model;

public final class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair() {
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
