/*
 * Receives the outcome of an asynchronous load: the result on success, or the throwable that
 * stopped it.
 */
package app.data;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
