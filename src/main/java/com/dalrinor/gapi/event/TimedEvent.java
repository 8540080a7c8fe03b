package com.dalrinor.gapi.event;

public abstract class TimedEvent 
{
	//Number of seconds after which the event is triggered.
	private long triggerAfterTime = 0;
	
	//Counter which keeps track of the number of seconds.
	private long epocCounter = 0;
	
	//Indicates the number of times the event needs to be executed.
	//0 indicates done.
	//-1 indicates that it runs forever untill removed.
	private int numberOfExecutions = 0;
	
	private long currentTimeInSecs = 0;
	
	public TimedEvent(long triggerAfterTime, int numberOfExecutions, long currentTimeInSecs)
	{
		int executions = numberOfExecutions;
		// A count of 0 is treated as one run. A negative count never reaches 0, so the event never
		// finishes.
		if(numberOfExecutions == 0)
		{
			executions = 1;
		}		
		this.currentTimeInSecs = currentTimeInSecs;
		this.triggerAfterTime = triggerAfterTime;
		this.numberOfExecutions = executions;		
	}
	
	public long getTriggerAfterTime()
	{
		return triggerAfterTime;
	}
	
	public void setTriggerAfterTime(long triggerAfterTime) {
		this.triggerAfterTime = triggerAfterTime;
	}
	public TimedEvent(long triggerAfterTime, long currentTimeInSecs)
	{
		// Repeats until removed from the scheduler.
		this(triggerAfterTime, -1, currentTimeInSecs);		
	}
	
	public boolean executionFinished()
	{
		if(numberOfExecutions < 0) {
				return false;
		}
		else if(numberOfExecutions == 0) {
				// Only exactly 0 means done.
				return true;
		}
		
		return false;
	}
	
	public final void execute()
	{
		epocCounter++;
		
		// Called once per scheduler tick, and the task runs every triggerAfterTime ticks, e.g. 5
		// runs it on ticks 5, 10, 15. A triggerAfterTime of 0 never runs it.
		if(triggerAfterTime != 0 &&
		   epocCounter % triggerAfterTime == 0) {
			// Decremented before the task, so executionFinished after this tick sees the remaining
			// count.
			this.numberOfExecutions--;			
			currentTimeInSecs++;//because this timer is running once in a second.
			executeTask();
		}		
	}
	
	protected void onStart() {		
	}
	
	protected void onEnd() {		
	}
	
	protected abstract void executeTask();
	
	public void finish() {
	}

	public int getNumberOfExecutions() {
		return numberOfExecutions;
	}

	public long getCurrentTimeInSec() {
		return currentTimeInSecs;
	}

	public void setCurrentTimeInSec(long currentTime) {
		this.currentTimeInSecs = currentTime;
	}	
}
