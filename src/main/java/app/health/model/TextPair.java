/*
 * Mutable holder for two related strings, with no behavior.
 */
package app.health.model;

public final class TextPair {
    public String first;
    public String second;
}
