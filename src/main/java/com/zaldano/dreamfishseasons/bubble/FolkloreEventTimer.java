/*
 * Timer whose task and end hooks do nothing; besides passing its delay, repeat count and last
 * action time to TimedEvent, it only carries a notify flag through a getter and setter.
 */
package com.zaldano.dreamfishseasons.bubble;

import com.dalrinor.gapi.event.TimedEvent;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;

public class FolkloreEventTimer extends TimedEvent
{
	FolkloreEvent folkloreEvent = null;
	private int totalBlinkingCount = 0 ;
	private boolean notify=false;
	public FolkloreEventTimer(long delay, long lastActionTime)
	{
		super(delay, lastActionTime);
	}
	public FolkloreEventTimer(long delay, int repeatCount, long lastActionTime)
	{
		super(delay, repeatCount, lastActionTime);
	}
	@Override
	protected void executeTask()
	{
	}
	@Override
	protected void onEnd()
	{
	}
	public boolean isNotify() {
		return notify;
	}
	public void setNotify(boolean notify) {
		this.notify = notify;
	}

}
