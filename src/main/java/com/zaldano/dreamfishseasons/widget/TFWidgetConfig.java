/*
 * Static holder for the widget state that TFWidget writes and ClockService reads on each tick.
 */
package com.zaldano.dreamfishseasons.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class TFWidgetConfig {
	
	private  static TFWidgetConfig instance = null;
	
	
	public static  String timeFormat = "k:mm:ss";	
	public static   ComponentName         thisWidget      = null;
	/**
	 * Filled by TFWidget.onUpdate and stays null until then, which ClockService checks before its
	 * final write.
	 */
	public static   RemoteViews           remoteViews     = null;
	public static   Intent                intent          = null;	
    public static   AppWidgetManager      appWidgetManager= null;	
    public static   Context               appContext      = null;
 
	
	private TFWidgetConfig(Context context)	{
		appContext = context;
	}
	
	/**
	 * Only the first call stores its context in appContext; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static TFWidgetConfig getInstance(Context context){
		if(instance == null) {
			instance =  new TFWidgetConfig(context);
	     }
	     return instance;
	}
	
}
