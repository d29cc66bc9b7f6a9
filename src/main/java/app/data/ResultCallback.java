package app.data;

/**
 * Receiver for the results of PellatroApi; the same two methods as Callback.
 */
public interface ResultCallback<T> extends Callback<T> {
}
