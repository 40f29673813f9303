/*
 * A thread that runs its own Looper and executes Runnables from runCode in order. signalStop jumps
 * the queue, runs a callback on this thread, drops pending code and quits the loop. The handler
 * exists only after run() has started, so callers start the thread and call waitForHandler before
 * using the other methods.
 */
package ru.welvilio.utils.system;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import ru.welvilio.utils.tools.Utils;

public class LooperThread extends Thread {
    private static final int TASK_EXIT = 1;
    private static final int TASK_CODE = 2;
    private Handler mHandler;
    /**
     * Volatile so that other threads see the stop set on the looper thread.
     */
    private volatile boolean mIsActive = true;

    /**
     * A static class holding a weak reference, so queued messages do not keep the LooperThread
     * reachable.
     */
    private static class LooperThreadHandler extends Handler {
        WeakReference<LooperThread> mCommThread;

        LooperThreadHandler( WeakReference<LooperThread> commThread ) {
            mCommThread = commThread;
        }

        @Override
        public void handleMessage(Message msg) {
            LooperThread looperThread = mCommThread.get();
            if ( looperThread != null ) {
                looperThread.handleCustomMessage(msg);
            }
            super.handleMessage(msg);
        }
    }

    public LooperThread( ) {
    }

    public void signalStop( Runnable onStop ) {
        // Front-of-queue placement makes the exit run before any code already waiting.
        mHandler.sendMessageAtFrontOfQueue( mHandler.obtainMessage( TASK_EXIT, onStop ));
    }

    public void runCode( Runnable code ) {
        if ( mIsActive ) {
            mHandler.sendMessage( mHandler.obtainMessage( TASK_CODE, code ));
        }
    }

    /**
     * Polls every millisecond until run() has created the handler, or until a stop has been
     * handled.
     */
    public void waitForHandler() {
        while( mHandler == null && mIsActive ) {
            Utils.sleep( 1 );
        }
    }

    public Looper getLooper( ) {
        return mHandler == null ? null : mHandler.getLooper();
    }

    private void handleCustomMessage( Message msg ) {

        switch( msg.what ) {
            // The callback runs first, then queued TASK_CODE messages are removed so none run
            // after the stop, and the loop quits.
            case TASK_EXIT: {
                mIsActive = false;
                if ( msg.obj instanceof Runnable ) {
                    ((Runnable) msg.obj).run();
                }
                // DON'T BE GOT AFTER DEINIT
                mHandler.removeMessages( TASK_CODE );
                Looper.myLooper().quit();
            }break;
            case TASK_CODE: {
                if ( msg.obj instanceof Runnable ) {
                    ((Runnable) msg.obj).run();
                }
            } break;
            default:
        }
    }


    @Override
    public void run() {
        // prepare must come before the Handler is built, because the Handler binds to this
        // thread's looper. loop() blocks until quit.
        Looper.prepare();
        mHandler = new LooperThreadHandler( new WeakReference<>( this ));
        Looper.loop();
    }

}
