/*
 * Timer task that, on each firing, asks the active bubble fish event for its blinking count and
 * posts a main-thread update of the clam counter badge on the main activity. The count is kept in
 * a field written on the firing thread and read later inside the posted runnable, so the badge
 * shows the value held when the runnable runs.
 */
package com.zaldano.dreamfishseasons.bubble;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.SocialManager;

public class BubbleEventTimer extends TimedEvent {
    BubbleFishEvent bubbleEvent = null;
    private int totalBlinkingCount = 0;
    /**
     * Only read and written through its accessors; executeTask does not consult it.
     */
    private boolean notify = false;

    public BubbleEventTimer(long delay, long lastActionTime) {
        super(delay, lastActionTime);
    }

    public BubbleEventTimer(long delay, int repeatCount, long lastActionTime) {
        super(delay, repeatCount, lastActionTime);
    }

    @Override
    protected void executeTask() {
        // Compares exact class names, so a subclass of TapFishActivity does not match and the task
        // does nothing.
        if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName())) {
            final TapFishActivity activity = ((TapFishActivity) TapFishBaseActivity.getActivity());
            // event version 5 is the bubble fish event
            if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                    && EventHandler.getInstance().getEventVersion() == 5
                    && EventHandler.getInstance().getActiveEvent() instanceof BubbleFishEvent) {
                bubbleEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
                if (bubbleEvent != null) {
                    // The returned count drives the badge; it is stored before posting so the
                    // runnable can read it.
                    totalBlinkingCount = bubbleEvent.updateBlinkingBubbleFish(1, null, -1, -1);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The badge view may not exist yet, in which case the update is
                            // skipped.
                            if (activity.totalClamCount == null || activity.totalClamCount == null)
                                return;

                            // The badge shows only for a positive count while no neighbor is being
                            // viewed, e.g. a count of 3 shows "3"; a count of 0 or a neighbor
                            // visit hides it with GONE, which also frees its layout space.
                            if (totalBlinkingCount > 0 && !SocialManager.getInstance().neighborShowing) {
                                activity.totalClamCount.setText("" + totalBlinkingCount);
                                activity.totalClamCount.setVisibility(View.VISIBLE);
                            } else {
                                activity.totalClamCount.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }

    }

    @Override
    protected void onEnd() {

    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

}
