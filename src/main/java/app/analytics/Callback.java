/*
 * Single-method listener that receives one value of type T.
 */
package app.analytics;

public interface Callback<T> {
  void accept(T data);
}
