/*
 * Runs one computation per task instance on a pool thread and hands its outcome back through a
 * handler created when the class is first loaded. A task moves from PENDING to RUNNING in
 * executeOnExecutor, which calls onPreExecute on the caller's thread, stores the parameters in the
 * callable and submits the wrapping FutureTask. The callable runs doInBackground and posts the
 * result itself; the FutureTask's done hook posts only when the callable never started, as on
 * cancellation. The handler then calls finish, which picks onCancelled or onPostExecute and marks
 * the task FINISHED.
 */
package com.melnetor.gallery;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>Runs a computation on a background thread and delivers its result through a handler.
 * An asynchronous task is defined by 3 generic types, called <code>Params</code>,
 * <code>Progress</code> and <code>Result</code>.</p>
 */
public abstract class AsyncTask<Params, Progress, Result> {
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link AsyncTask#onPostExecute} has finished.
         */
        FINISHED,
    }

    /**
     * Pool threads are named with a shared counter starting at 1, so they are numbered "AsyncTask
     * #1", "AsyncTask #2" and so on; the counter is atomic because the pool can create threads
     * concurrently.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + counter.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * An {@link java.util.concurrent.Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor threadPoolExecutor;

    /**
     * An {@link java.util.concurrent.Executor} that executes tasks one at a time in serial
     * order. This serialization is global to a particular process.
     */
    public static final Executor serialExecutor;

    static {
        // The pool keeps 5 core threads and queues up to 10 further runnables before it adds
        // threads, up to 128. For example, with 5 busy threads the next 10 submissions wait and
        // the 16th starts a sixth thread. When all 128 threads are busy and the queue is full, the
        // oldest queued runnable is dropped to admit the new one.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                5, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy()
        );
        threadPoolExecutor = executor;

        serialExecutor = new SerialExecutor();
    }

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * A Handler built with no arguments binds to the looper of the thread that runs this
     * initializer, so callbacks arrive on whichever thread first loads the class.
     */
    private static final InternalHandler handler = new InternalHandler();

    /**
     * Volatile so a change of default executor is visible to every thread that later calls
     * execute.
     */
    private static volatile Executor defaultExecutor = serialExecutor;

    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;

    private volatile Status status = Status.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set by the callable as its first step; done() reads it to decide whether a result has
     * already been posted.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    /**
     * Creates a new asynchronous task.
     */
    public AsyncTask() {
        worker = new WorkerCallable<Params, Result>() {
            public Result call() throws Exception {
                taskInvoked.set(true);

                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The callable posts its own result, so the handler gets exactly one result
                // message when the computation runs.
                return postResult(doInBackground(params));
            }
        };

        // done() runs after the callable returns, throws or is cancelled; calling get() there does
        // not block because the future has already completed.
        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // A failure inside doInBackground is rethrown on the worker thread with the
                    // original cause attached, and no result is posted.
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // Cancellation throws from get(); a null result is posted only if the callable
                    // never started, otherwise the callable's own post is the only one.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    /**
     * Returns its argument unchanged so call() can post and return the same value in one
     * expression.
     */
    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = handler.obtainMessage(MESSAGE_POST_RESULT,
                new TaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelledDefault();
    }

    protected void onCancelledDefault() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
            Params... params) {
        // Only a PENDING task may start, so each instance runs at most once.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;

        // Runs on the calling thread before the work is queued, so it always completes before
        // doInBackground begins.
        onPreExecute();

        // The parameters must be stored before submission; the executor hand-off makes them
        // visible to the worker thread.
        worker.params = params;
        executor.execute(future);

        return this;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    private static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    /**
     * The parameters live in a field rather than a constructor argument because the callable is
     * created before the call that supplies them.
     */
    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        public synchronized void execute(final Runnable r) {
            // Each runnable is added at the head and taken from the tail, so tasks run in arrival
            // order: A then B queued gives [B, A], and pollLast returns A first.
            tasks.offerFirst(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // The finally block starts the next task even if this one throws, so the
                        // queue keeps draining.
                        scheduleNext();
                    }
                }
            });
            // A null active means no wrapped runnable is running or waiting in the pool, so this
            // one must be started here.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = tasks.pollLast()) != null) {
                threadPoolExecutor.execute(active);
            }
        }
    }

    /**
     * Carries a task and the values handed to its handler.
     */
    private static class TaskResult<Data> {
        final AsyncTask task;
        final Data[] data;

        /**
         * The varargs form lets postResult pass a single value, which then sits at data[0] for the
         * handler.
         */
        TaskResult(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
