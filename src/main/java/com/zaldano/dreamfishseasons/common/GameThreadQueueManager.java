/*
 * Lazily creates one shared instance that holds a first-in, first-out queue of GameThreadListener
 * callbacks. addInQueue appends to it, and getQueue returns the live queue itself, so callers
 * drain or change that queue directly.
 */
package com.zaldano.dreamfishseasons.common;

import java.util.LinkedList;
import java.util.Queue;

public class GameThreadQueueManager {
	
	private static GameThreadQueueManager gameThreadQueueManager = null;
	
	private Queue<GameThreadListener> gameThreadListenerQueue = new LinkedList<GameThreadListener>();
	
	public static GameThreadQueueManager getInstance(){
		
		if(gameThreadQueueManager == null ){
			
			gameThreadQueueManager = new GameThreadQueueManager();
			
		}
		
		return gameThreadQueueManager;
		
	}
	
	private GameThreadQueueManager(){}
	
	public void addInQueue(GameThreadListener newListener){
		
		gameThreadListenerQueue.add(newListener);
	
	}
	
	public Queue<GameThreadListener> getQueue(){
		
		return gameThreadListenerQueue;
		
	}

}
