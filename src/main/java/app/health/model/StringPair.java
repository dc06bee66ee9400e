/*
 * Holds two public, mutable strings with no checks; both start as null.
 */
package app.health.model;

public class StringPair {
    public String first;
    public String second;
}
