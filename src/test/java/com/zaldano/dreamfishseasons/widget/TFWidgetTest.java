package com.zaldano.dreamfishseasons.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishSplash;
import com.zaldano.dreamfishseasons.widget.service.IRemoteWidgetService;
import com.zaldano.dreamfishseasons.widget.service.TapFishWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home widget shows the daily-spin countdown the game hands its service, and a tap opens the game. */
@RunWith(RobolectricTestRunner.class)
public class TFWidgetTest {

	@Test
	public void widgetShowsDailySpinCountdownAndOpensGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager shadowManager = shadowOf(manager);
		shadowManager.createWidget(TFWidget.class, R.layout.tpwidget);

		// the game binds the widget service and hands it today's spin day and the time left
		Intent bind = new Intent(app, TapFishWidgetService.class).setAction("dreamfish.intent.action.widgetService");
		IRemoteWidgetService service = IRemoteWidgetService.Stub.asInterface(
				Robolectric.buildService(TapFishWidgetService.class, bind).create().get().onBind(bind));
		service.setToday("1");
		service.setRemainingClaimTimeForToday(2 * 3600 + 30 * 60 + 10);
		shadowOf(Looper.getMainLooper()).idle();

		// what the widget is sent (the host's widget manager does not apply updates addressed by component)
		android.view.View widget = TFWidgetConfig.remoteViews.apply(app, new android.widget.FrameLayout(app));
		assertEquals("02:29", ((TextView) widget.findViewById(R.id.dswidgettime)).getText().toString());
		assertEquals("Time Remaining to Claim Reward for Day : 2",
				((TextView) widget.findViewById(R.id.dswidgettoday)).getText().toString());

		com.zaldano.dreamfishseasons.GameHarness.tap(widget.findViewById(R.id.WidgetClick));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TapFishSplash.class.getName(), started.getComponent().getClassName());
	}
}
