/*
 * A ResultCallback that queues each success or error as a two-slot array, value first and
 * throwable second, on a LinkedBlockingQueue. Callbacks can therefore arrive on any thread and
 * still be read back in arrival order by value() or error() on the test thread. Each read takes
 * exactly one answer and waits up to 10 seconds for it.
 */
package app.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects what a callback receives, in order, and hands it out one answer at a time.
 */
public class Results<T> implements ResultCallback<T> {
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

    @Override
    public void onSuccess(T result) {
        // onSuccess(null) is recorded too: value() then returns null, and error() also accepts it,
        // returning a null throwable.
        answers.add(new Object[]{result, null});
    }

    @Override
    public void onError(Throwable throwable) {
        answers.add(new Object[]{null, throwable});
    }

    @SuppressWarnings("unchecked")
    public T value() throws InterruptedException {
        Object[] answer = next();
        if (answer[1] != null) {
            // The received error is attached as the cause, so the test failure shows its stack
            // trace.
            throw new AssertionError("error instead of a value", (Throwable) answer[1]);
        }
        return (T) answer[0];
    }

    public Throwable error() throws InterruptedException {
        Object[] answer = next();
        assertNull("a value instead of an error", answer[0]);
        return (Throwable) answer[1];
    }

    private Object[] next() throws InterruptedException {
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer within 10 s", answer);
        return answer;
    }
}
