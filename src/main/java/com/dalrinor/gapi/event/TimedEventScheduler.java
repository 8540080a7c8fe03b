/*
 * Runs registered TimedEvents on a timer thread. start schedules a single task, first after 5
 * seconds and then once per second. Each tick calls onStart, execute and onEnd on every listed
 * event, and drops those that report finished or throw. The list is locked during a tick and by
 * add and remove.
 */
package com.dalrinor.gapi.event;

import com.dalrinor.gapi.common.logger.GapiLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TimedEventScheduler extends Timer
{
	private ArrayList<TimedEvent> eventList = new ArrayList<TimedEvent>();
	private boolean running = false;
	private boolean disableEvents = false;
	
	public void start()
	{
		// A TimerTask can be scheduled only once, so this flag stops repeated start calls from
		// scheduling it again.
		if(!running)
		{
			this.scheduleAtFixedRate(timerTask,
					5000/*intially execute after 5 second*/,
					1000/*execution after 1 second*/);
			
			running = true;
		}
	}
	private TimerTask timerTask= new TimerTask()
	{
				@Override
				public void run() 
				{
					synchronized (eventList) 
					{						
						for(int i = 0 ; i<eventList.size(); i++)
						{
							try{
								// While disabled, ticks leave events untouched and their counters
								// do not advance.
								if(!disableEvents){
									TimedEvent  timedEvent = eventList.get(i);
									//This is the listener that is called once per second
									timedEvent.onStart();
									timedEvent.execute();
									
									timedEvent.onEnd();
									if(timedEvent.executionFinished())
									{
										eventList.remove(i);										
										// Stepping back keeps the element that shifted into slot i
										// from being skipped.
										i--;								
									}
								}
							}
							catch(Exception e){
								GapiLog.i("TimedEventScheduler",e.toString());
								eventList.remove(i);										
								i--;
							}
						}						
					}
				}				
			};
	
	public void addTimedEvent(TimedEvent anEvent)
	{
		synchronized (eventList) {
			eventList.add(anEvent);
		}
	}
	
	public void removeTimedEvent(TimedEvent anEvent) {
		synchronized (eventList) {
			if(anEvent != null && this.eventList.contains(anEvent)) {
				if(eventList.size()>0) {
					eventList.remove(anEvent);
				}
			}
		}
	}
	
	/**
	 * @return the disableEvents
	 */
	public boolean isDisableEvents() {
		return disableEvents;
	}
	
	/**
	 * @param disableEvents the disableEvents to set
	 */
	public void setDisableEvents(boolean disableEvents) {
		this.disableEvents = disableEvents;
	}
	
	
}
