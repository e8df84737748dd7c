// Stand-in for outside code (twofortyfouram spackle library): the served android-spackle 2.0.3 calls the android-assertion 1.x API, which no registry serves.
package com.twofortyfouram.spackle;

import android.os.HandlerThread;
import android.os.Process;

/**
 * Thread helpers.
 */
public final class ThreadUtil {

    /**
     * Thread priorities, as android.os.Process values.
     */
    public enum ThreadPriority {
        /**
         * Only BACKGROUND exists here; the real spackle enum offers the other Process priorities
         * too.
         */
        BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND);

        private final int value;

        ThreadPriority(int value) {
            this.value = value;
        }
    }

    private ThreadUtil() {
    }

    /**
     * @return a started HandlerThread, so its looper is ready.
     */
    public static HandlerThread newHandlerThread(String name, ThreadPriority priority) {
        HandlerThread thread = new HandlerThread(name, priority.value);
        thread.start();
        return thread;
    }
}
