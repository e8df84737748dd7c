/*
 * Lets a broadcast receiver compute its result code on a background thread. goAsyncWithCallback,
 * called from onReceive, takes the broadcast's PendingResult, creates a new handler thread and
 * sends that thread one message carrying the result and the callback. AsyncHandlerCallback then
 * runs the callback on that thread, sets its return value as the result code, finishes the
 * broadcast and quits the looper.
 */
package com.twofortyfouram.locale.sdk.client.private_;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.twofortyfouram.assertion.Assertions;
import com.twofortyfouram.spackle.ThreadUtil;

/**
 * Receiver base that computes its broadcast result code off the main thread.
 */
public abstract class AbstractAsyncReceiver extends BroadcastReceiver {

    /**
     * Provider to supply the result to set.
     */
    public interface AsyncCallback {
        /**
         * Runs on the background thread, and its return value becomes the broadcast's result code.
         */
        int runAsync();
    }

    /**
     * Runs the callback on a background thread and sets its value as the result code of the pending broadcast.
     *
     * @param callback Provider to supply the result to set.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void goAsyncWithCallback(@NonNull final AsyncCallback callback) {
        Assertions.assertNotNull(callback, "callback");

        // goAsync keeps the broadcast open after onReceive returns. It must be called from
        // onReceive, and only once per broadcast.
        final PendingResult pendingResult = goAsync();
        if (null == pendingResult) {

            /*
             * A null PendingResult indicates that onReceive() has already returned or that goAsync() was called before.
             */
            throw new AssertionError("PendingResult was null.  Was goAsync() called previously?"); //$NON-NLS-1$
        }

        // Each call gets a new thread. Its looper quits itself after the single message is
        // handled.
        final HandlerThread thread = ThreadUtil.newHandlerThread(getClass().getName(), ThreadUtil.ThreadPriority.BACKGROUND);
        // The handler is bound to the new thread's looper, so AsyncHandlerCallback and the user
        // callback run there rather than on the main thread.
        final Handler handler = new Handler(thread.getLooper(), new AsyncHandlerCallback());
        // The Pair carries the PendingResult and the callback together in msg.obj. A what of 0 is
        // the only code the handler callback acts on.
        handler.sendMessage(handler.obtainMessage(0, new Pair<PendingResult, AsyncCallback>(pendingResult, callback)));
    }

    /**
     * Sets the result code on the background thread, finishes the broadcast and stops the thread's looper.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static final class AsyncHandlerCallback implements Handler.Callback {
        /**
         * {@inheritDoc}
         */
        @Override
        public final boolean handleMessage(final Message msg) {
            Assertions.assertNotNull(msg, "msg"); //$NON-NLS-1$

            // goAsyncWithCallback only ever sends what 0, so this single case covers every message
            // it sends.
            switch (msg.what) {
                case 0: {
                    Assertions.assertNotNull(msg.obj, "msg.obj"); //$NON-NLS-1$

                    // The unchecked cast holds because goAsyncWithCallback is the only sender, and
                    // it always puts this Pair type in obj.
                    @SuppressWarnings("unchecked") final Pair<PendingResult, AsyncCallback> pair = (Pair<PendingResult, AsyncCallback>) msg.obj;
                    final BroadcastReceiver.PendingResult result = pair.first;
                    final AsyncCallback callback = pair.second;

                    // finish() runs even if the callback throws, so the broadcast is never left
                    // pending. In that case no result code is set.
                    try {
                        result.setResultCode(callback.runAsync());
                    } finally {
                        result.finish();
                    }

                    // Ends the thread that goAsyncWithCallback() created for this one message.
                    Looper.myLooper().quit();
                    break;
                }
            }

            // Returning false lets the Handler's own handleMessage run afterwards; the plain
            // Handler's version does nothing.
            return false;
        }
    }
}
