/*
 * Widget provider that sets up the widget's shared views in TFWidgetConfig, where ClockService
 * reads them. It turns the countdown's update flags on or off as widgets are updated and removed.
 */
package com.zaldano.dreamfishseasons.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishSplash;

public class TFWidget extends AppWidgetProvider {
	
    /**
     * Builds one RemoteViews for the whole provider, sets the WidgetClick view to open
     * TapFishSplash, and pushes it. startService only sets the flags; ticks start only when
     * startHandler is called.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {		
		
	    TFWidgetConfig.appWidgetManager = appWidgetManager;
        TFWidgetConfig.remoteViews = new RemoteViews( context.getPackageName(), R.layout.tpwidget );
	    TFWidgetConfig.thisWidget = new ComponentName( context, TFWidget.class );
        Intent intent = new Intent( context,  TapFishSplash.class  );
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent, 0);
        TFWidgetConfig.remoteViews.setOnClickPendingIntent( R.id.WidgetClick, pendingIntent );
        TFWidgetConfig.appWidgetManager.updateAppWidget( TFWidgetConfig.thisWidget, TFWidgetConfig.remoteViews );
        ClockService.getInstance().startService();
        
    }
    
    
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

            // Deletion is handled here using the single widget id from the intent. An intent
            // without that extra yields INVALID_APPWIDGET_ID and is ignored.
            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                this.onDeleted(context, new int[]{appWidgetId});
            }
        }
        else // Any other action is handled by the super class.
        {
           super.onReceive(context,intent);
        }
    }
    
	public void onDeleted(Context context, int[] appWidgetId) 
	{
			// Clears the shared intent, but the views and manager held in TFWidgetConfig stay set.
			TFWidgetConfig.intent = null;
			super.onDeleted(context, appWidgetId);
	}
    
	public void onDisabled(Context context)
	{
		// Once the last widget instance is removed, the countdown keeps running but no longer
		// writes to the widget.
		ClockService.getInstance().stopUIUpdate();
		super.onDisabled(context);
	}
	
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}
    
}
