/*
 * Receives the value a request produced; by default it does nothing.
 */
package app.network.http.request;

public interface ResultCallback<T> {

    default void onResult(T result) {
    }
}
