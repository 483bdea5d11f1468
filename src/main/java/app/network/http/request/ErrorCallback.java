/*
 * Receives a request's failure; by default it does nothing.
 */
package app.network.http.request;

public interface ErrorCallback {

    default void onError(Exception e) {
    }
}
