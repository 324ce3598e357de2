/*
 * Implements submit, invokeAll and invokeAny on top of the subclass's execute method, so a
 * subclass only has to supply execution. Each task is wrapped in a ListenableFutureTask before it
 * reaches execute, which makes every returned future listenable. Both invokeAll variants build the
 * future list, then wait on the futures in list order, and a finally block cancels all of them
 * with interruption unless the method reached its normal end.
 */
package com.google.common.util.concurrent;

import com.google.common.annotations.Beta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

@Beta
public abstract class AbstractListeningExecutorService implements ListeningExecutorService {

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
		if (tasks == null) {
			throw new NullPointerException();
		}
		// Futures keep the iteration order of tasks, so entry i belongs to the i-th task.
		List<Future<T>> futures = new ArrayList(tasks.size());
		boolean done = false;
		try {
			for (Callable callable : tasks) {
				ListenableFutureTask futureTask = ListenableFutureTask.create(callable);
				futures.add(futureTask);
				execute(futureTask);
			}
			// A cancelled or failed task still counts as finished, and its outcome stays in its
			// future, so those exceptions are swallowed; an InterruptedException from get
			// propagates and leaves done false.
			for (Future future : futures) {
				if (!future.isDone()) {
					try {
						future.get();
					} catch (CancellationException ignored) {
					} catch (ExecutionException ignored) {
					}
				}
			}
			// Set only after every future is done; if execute throws or the wait is interrupted,
			// the finally block cancels all tasks.
			done = true;
			return futures;
		}
		finally {
			// cancel all tasks unless every one of them has completed
			if (!done)
				for (Future f : futures)
					f.cancel(true);
		}
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
		if ((tasks == null) || (unit == null)) {
			throw new NullPointerException();
		}
		long nanos = unit.toNanos(timeout);

		List<Future<T>> futures = new ArrayList(tasks.size());
		boolean done = false;
		try {
			for (Callable callable : tasks) {
				// Every task is wrapped before any runs, so the list holds one future per task
				// even if the deadline passes during submission.
				futures.add(ListenableFutureTask.create(callable));
			}

			// One budget covers submission and waiting: with a 2 second timeout and 0.5 seconds
			// spent in execute, 1.5 seconds remain for the get calls.
			long lastTime = System.nanoTime();
			Iterator it = futures.iterator();
			while (it.hasNext()) {
				execute((Runnable) it.next());
				long now = System.nanoTime();
				nanos -= now - lastTime;
				lastTime = now;
				if (nanos <= 0L) {
					return futures;
				}
			}
			for (Future future : futures) {
				if (!future.isDone()) {
					if (nanos <= 0L) {
						return futures;
					}
					try {
						// Each get waits at most the remaining budget; a timeout returns early
						// with done still false, so the finally block cancels every task.
						future.get(nanos, TimeUnit.NANOSECONDS);
					} catch (CancellationException ignored) {
					} catch (ExecutionException ignored) {
					} catch (TimeoutException toe) {
						return futures;
					}
					long now = System.nanoTime();
					nanos -= now - lastTime;
					lastTime = now;
				}
			}
			done = true;
			return futures;
		}
		finally {
			// cancel all tasks unless every one of them has completed in time
			if (!done)
				for (Future f : futures)
					f.cancel(true);
		}
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
		try {
			// With the timed flag false the 0L timeout is unused; if a TimeoutException still
			// arrives, control falls through to the AssertionError.
			return MoreExecutors.invokeAnyImpl(this, tasks, false, 0L);
		} catch (TimeoutException cannotHappen) {
		}
		throw new AssertionError();
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return MoreExecutors.invokeAnyImpl(this, tasks, true, unit.toNanos(timeout));
	}

	@Override
	public ListenableFuture<?> submit(Runnable task) {
		ListenableFutureTask<Void> futureTask = ListenableFutureTask.create(task, null);
		execute(futureTask);
		return futureTask;
	}

	@Override
	public <T> ListenableFuture<T> submit(Runnable task, @Nullable T result) {
		ListenableFutureTask futureTask = ListenableFutureTask.create(task, result);
		execute(futureTask);
		return futureTask;
	}

	@Override
	public <T> ListenableFuture<T> submit(Callable<T> task) {
		ListenableFutureTask futureTask = ListenableFutureTask.create(task);
		execute(futureTask);
		return futureTask;
	}
}
