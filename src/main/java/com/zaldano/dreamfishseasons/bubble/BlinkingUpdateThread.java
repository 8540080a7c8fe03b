/*
 * Thread subclass that, when built, sets its running flag and the shared continueUpdate flag and
 * keeps the active event if that event is the bubble fish event. The static isSleeping and
 * continueUpdate flags are shared by all instances and by callers of notifyThread.
 */
package com.zaldano.dreamfishseasons.bubble;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;

public class BlinkingUpdateThread extends Thread {

    public static boolean isSleeping = false;
    static boolean continueUpdate = false;
    int totalBlinkingCount = 0;
    int previousBlinkingCount = 0;
    BubbleFishEvent bubbleEvent = null;
    long blinkingTime = 0;
    long timeDifference = 0;
    boolean isRunning = false;
    public BlinkingUpdateThread() {
        isRunning = true;
        continueUpdate = true;

        setName("BlinkingUpdateThread");
        // event version 5 is the bubble fish event
        if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                && EventHandler.getInstance().getEventVersion() == 5)

            bubbleEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
    }

    @Override
    public void run() {
    }

    public void setRunning(boolean value) {
        isRunning = value;
    }

    public static void setContinueUpdate(boolean value) {
        continueUpdate = value;
    }

    /**
     * Locks on the class; only a sleeping state is changed, by clearing isSleeping and turning
     * continueUpdate back on, so repeated calls have no further effect. Any
     * IllegalMonitorStateException is logged and rethrown.
     */
    public static synchronized void notifyThread() throws IllegalMonitorStateException {
        try {
            if (isSleeping) {
                isSleeping = false;
                setContinueUpdate(true);
            }
        } catch (IllegalMonitorStateException e) {
            GapiLog.e("notifyThread(BlinkingUpdateThread)", e);
            throw e;
        }
    }
}
