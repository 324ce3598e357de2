/*
 * Checks that a subclass of AbstractListeningExecutorService, which only forwards execute and the
 * lifecycle calls to a two-thread fixed pool, gets working submit, invokeAll and invokeAny from
 * the base class. Each test builds futures through the inherited methods and reads them with
 * timeouts. It then checks the results, that listeners are called and how failures are wrapped.
 * The @After method stops the pool after every test, so no pool threads outlive a test.
 */
package com.google.common.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class AbstractListeningExecutorServiceTest {

    /** The smallest subclass: runs every task on a plain thread pool. */
    static class PoolExecutor extends AbstractListeningExecutorService {
        /**
         * Fixed at two threads, and no test submits more than three tasks at once.
         */
        final ExecutorService pool = Executors.newFixedThreadPool(2);

        @Override public void execute(Runnable command) { pool.execute(command); }
        @Override public void shutdown() { pool.shutdown(); }
        @Override public List<Runnable> shutdownNow() { return pool.shutdownNow(); }
        @Override public boolean isShutdown() { return pool.isShutdown(); }
        @Override public boolean isTerminated() { return pool.isTerminated(); }
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return pool.awaitTermination(timeout, unit);
        }
    }

    private final PoolExecutor executor = new PoolExecutor();

    @After
    public void stop() {
        // shutdownNow also interrupts any task still running, so a test that fails part-way leaves
        // no busy threads behind.
        executor.shutdownNow();
    }

    @Test
    public void submitRunsTheTaskAndListenersHearOfIt() throws Exception {
        // The lambda returns a value, so it is a Callable and the ListenableFuture<Integer>
        // overload is chosen; 6 * 7 gives the expected 42.
        ListenableFuture<Integer> future = executor.submit(() -> 6 * 7);
        CountDownLatch heard = new CountDownLatch(1);
        // The latch drops to zero once the listener has run; with directExecutor the listener runs
        // on whichever thread completes the future.
        future.addListener(heard::countDown, MoreExecutors.directExecutor());
        assertEquals(Integer.valueOf(42), future.get(5, TimeUnit.SECONDS));
        // get() may return before the pool thread has run the listeners
        assertTrue(heard.await(5, TimeUnit.SECONDS));
        // The Runnable-with-result overload yields the given value, here "done", once the empty
        // runnable has finished.
        assertEquals("done", executor.submit(() -> { }, "done").get(5, TimeUnit.SECONDS));
    }

    @Test
    public void invokeAllGivesEveryResultInOrder() throws Exception {
        List<Callable<String>> tasks = Arrays.asList(() -> "a", () -> "b", () -> "c");
        // invokeAll returns only after every task is done, so the get() calls below do not block,
        // and the futures keep the order of the task list.
        List<Future<String>> futures = executor.invokeAll(tasks);
        assertEquals(3, futures.size());
        assertEquals("a", futures.get(0).get());
        assertEquals("c", futures.get(2).get());
    }

    @Test
    public void invokeAnyGivesASuccessfulResultAndFailsWhenAllFail() throws Exception {
        Callable<String> failing = () -> { throw new IllegalStateException("no"); };
        // invokeAny returns the result of a task that finished without throwing; only the second
        // task can do that, so "ok" is the only possible answer.
        assertEquals("ok", executor.invokeAny(Arrays.asList(failing, () -> "ok")));
        try {
            // When every task throws, invokeAny throws ExecutionException carrying the task's own
            // exception; the AssertionError is reached only if nothing was thrown.
            executor.invokeAny(Collections.singletonList(failing));
            throw new AssertionError("expected ExecutionException");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }
}
