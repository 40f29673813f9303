package ru.welvilio.utils.system;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class MaltyThreading {
    /**
     * Get and set are each synchronized on the container, but a get followed by a set is not
     * atomic.
     */
    public static class ConcurrencyContainer<T> {
        private T mObject;

        public ConcurrencyContainer(T object) {
            mObject = object;
        }

        public synchronized T get() {
            return mObject;
        }

        public synchronized void set(T object) {
            mObject = object;
        }
    }

    /**
     * Indicate is the current thread is main ({@link Activity} thread)
     */
    public static boolean isMainThread( ) {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Run some code at Activity's main thread & wait for it's finalization
     */
    public static void runInMainThreadAndWait( final Runnable runnable ) {
        runInMainThreadAndWait( runnable, null );
    }

    /**
     * Run some code at Activity's main thread & wait for it's finalization
     */
    public static void runInMainThreadAndWait( final Runnable runnable, Activity activity ) {
        // Running inline avoids a deadlock, since the main thread would otherwise block on work
        // its own looper must run.
        if ( isMainThread()) {
            runnable.run();
        }
        else {
            // The latch is released only when the task ends, so the caller resumes only
            // after the task ends.
            final CountDownLatch lock = new CountDownLatch(1);

            Handler handler = null;
            if ( activity != null ) {
                handler = activity.getWindow().getDecorView().getHandler();
            }

            // The decor view has no handler while it is detached; the main looper handler is used
            // instead.
            if ( activity == null || handler == null ) {
                handler = new Handler( Looper.getMainLooper() );
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    lock.countDown();
                }
            });

            try {
                // An interrupt ends the wait early, while the posted task may still run later.
                lock.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Run some code at Activity's main thread & donn't wait for the finalization
     */
    public static void runInMainThread( Runnable runnable ) {
        runInMainThread( runnable, null );
    }

    /**
     * Run some code at Activity's main thread & donn't wait for the finalization
     */
    public static void runInMainThread( Runnable runnable, Activity activity ) {
        if ( isMainThread()) {
            runnable.run();
        }
        else {
            Handler handler = null;
            if ( activity != null ) {
                handler = activity.getWindow().getDecorView().getHandler();
            }

            if ( activity == null || handler == null ) {
                handler = new Handler( Looper.getMainLooper() );
            }

            handler.post( runnable );
        }
    }

    public static void runInNewThreadWithDelay( final Runnable runnable, final long timeMs ) {
        // Each call starts its own thread. An interrupt only cuts the delay short; the task still
        // runs.
        new Thread( ) {
            @Override
            public void run() {
                try {
                    sleep(timeMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runnable.run();
            }
        }.start();
    }

    /**
     * Schedule some code at Activity's main thread & donn't wait for the finalization
     */
    public static void runInMainThreadWithDelay(final Runnable runnable, final long timeMs) {
        // The delay is spent on a helper thread, so the main thread is never blocked.
        new Thread( ) {
            @Override
            public void run() {
                try {
                    sleep(timeMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runInMainThread( runnable);
            }
        }.start();
    }

    /**
     * Schedule some code at gived {@link Activity}'s main thread & donn't wait for the finalization
     */
    public static void runInMainThreadWithDelay(final Runnable runnable, final long timeMs, final Activity activity) {
        new Thread( ) {
            @Override
            public void run() {
                try {
                    sleep(timeMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runInMainThread( runnable, activity );
            }
        }.start();

    }
}
