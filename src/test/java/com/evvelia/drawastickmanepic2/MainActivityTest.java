/*
 * Launches MainActivity under Robolectric and checks its behaviour through shadows and the game
 * log. It covers the engine view and lifecycle forwarding, launch messages to the game, view
 * links, sharing, interstitials, the exit and notice dialogs, immersive flags and reminder
 * notifications. Calls into the game show up as log lines under the UnityPlayer tag.
 */
package com.evvelia.drawastickmanepic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solbelor.epic2.wdj.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept from the last launch, so tests can drive lifecycle steps and new intents on the same
	 * activity.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity launch(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Joins every UnityPlayer-tagged message in order, each followed by a newline. Tests can then
	 * match a sequence such as pause then resume with endsWith.
	 */
	private static String gameLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	/**
	 * Clicks a button of the newest dialog, then runs queued main-looper work. This makes the
	 * click's effects, such as finishing or a started activity, visible to the asserts.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsEngineViewAndForwardsPauseAndResume() {
		MainActivity activity = launch(null);
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof UnityPlayer);
		controller.pause().resume();
		// endsWith is used because launch already logged earlier lines; pause() then resume() must
		// append exactly these two.
		assertTrue(gameLog().endsWith("pause\nresume\n"));
	}

	@Test
	public void launchHandsAssetProfileToGame() {
		launch(null);
		// UnitySendMessage logs object.method(message), so these lines show the values launch sent
		// to the game.
		assertTrue(gameLog().contains("DeviceMessageReceiver.updateMass(1.0)\n"));
		assertTrue(gameLog().contains("DeviceMessageReceiver.updateBuildVersion(1.0.0)\n"));
	}

	@Test
	public void viewLinksAtLaunchAndWhileRunning() {
		MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("epic2://level/3")));
		assertEquals("epic2://level/3", activity.getUri());
		final int[] runs = {0};
		activity.setRunnable(new Runnable() {
			@Override
			public void run() {
				runs[0]++;
			}
		});
		// A non-VIEW intent and a VIEW intent without data must both leave the stored link
		// unchanged and not run the runnable.
		controller.newIntent(new Intent(Intent.ACTION_MAIN, Uri.parse("epic2://other")));
		controller.newIntent(new Intent(Intent.ACTION_VIEW));
		assertEquals("epic2://level/3", activity.getUri());
		assertEquals(0, runs[0]);
		// Only a VIEW intent with data replaces the link and runs the runnable, once.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("epic2://level/4")));
		assertEquals("epic2://level/4", activity.getUri());
		assertEquals(1, runs[0]);
	}

	@Test
	public void shareOffersChooserAroundPlainText() {
		MainActivity activity = launch(null);
		activity.Share("http://example.com/score");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual send intent travels inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("http://example.com/score", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void interstitialPreloadedAtLaunchShowsOnXPAD() {
		MainActivity activity = launch(null);
		activity.OnXPAD();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ad.isShowing());
		// Ads.showInterstitial uses the placement id as the dialog message and throws for an id
		// that was not preloaded.
		assertEquals("YOUR_INTERSTITIAL_ID", shadowOf(ad).getMessage());
	}

	@Test
	public void exitDialogCancelsOrFinishes() {
		MainActivity activity = launch(null);
		activity.OnGameExit();
		// Negative keeps the game running; positive on a second dialog finishes it.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.OnGameExit();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void windowFocusSetsImmersiveFlags() {
		MainActivity activity = launch(null);
		View decor = activity.getWindow().getDecorView();
		// The flags are cleared first, so the assert sees only those set by the focus change.
		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
				decor.getSystemUiVisibility());
	}

	@Test
	public void unlicensedNoticeButtons() {
		MainActivity activity = launch(null);
		// Dialog 1 has three outcomes: neutral dismisses it, positive opens the store page and
		// finishes, negative just finishes.
		activity.showDialog(1);
		click(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(activity.isFinishing());
		activity.showDialog(1);
		click(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.solbelor.epic2.wdj", store.getDataString());
		assertTrue(activity.isFinishing());

		activity = launch(null);
		activity.showDialog(1);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reminderAlarmPostsNotificationThatOpensGame() throws Exception {
		MainActivity activity = launch(null);
		// One minute ahead. The alarm must keep this exact time and use RTC_WAKEUP.
		long at = System.currentTimeMillis() + 60000;
		activity.createNotification(at, "Come back");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(at, alarm.getTriggerAtMs());
		// Fires the alarm's PendingIntent by hand; idling the looper lets its handling post
		// notification 0.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(RuntimeEnvironment.getApplication()
				.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("Epic2", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the notification must reopen MainActivity.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}
}
