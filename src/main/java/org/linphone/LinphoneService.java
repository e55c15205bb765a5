package org.linphone;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.linphone.core.tools.Log;
import org.linphone.firebase.FirebasePushHelper;

/**
 * The background service that keeps the SIP core alive. One instance, reached as getInstance(),
 * instance() or syncedInstance(). Start it with start(Context) from the first activity's onCreate.
 */
public final class LinphoneService extends Service {
	private static LinphoneService instance;

	/** True while an activity of the app is started (the app is in the foreground). */
	public static boolean inForeground;

	private static Application trackedApplication;
	private static int startedActivities;

	/**
	 * Greeting playback runs. The flag is written under two names, playingGreeting and
	 * greetingActive; syncedInstance() folds a pending playingGreeting into greetingActive before
	 * handing out the instance, so greetingActive holds the last value written under either name
	 * (isPlayingGreeting() reads it).
	 */
	public boolean playingGreeting;
	public boolean greetingActive;

	public static boolean isReady() {
		return instance != null && CoreManager.isInstantiated();
	}

	public static LinphoneService getInstance() {
		return instance;
	}

	public static LinphoneService instance() {
		return instance;
	}

	public static LinphoneService syncedInstance() {
		LinphoneService service = instance;
		if (service != null && service.playingGreeting) {
			service.playingGreeting = false;
			service.greetingActive = true;
		}
		return service;
	}

	public boolean isPlayingGreeting() {
		return playingGreeting || greetingActive;
	}

	/** Creates the core, follows the app's activities for the foreground flag and starts the service. */
	public static void start(Context context) {
		CoreManager.createAndStart(context);
		trackActivities(context);
		context.startService(new Intent(context, LinphoneService.class));
	}

	private static synchronized void trackActivities(Context context) {
		if (!(context.getApplicationContext() instanceof Application) || context.getApplicationContext() == trackedApplication) {
			return;
		}
		trackedApplication = (Application) context.getApplicationContext();
		startedActivities = 0;
		trackedApplication.registerActivityLifecycleCallbacks(new ForegroundTracker());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CoreManager.createAndStart(this);
		trackActivities(this);
		instance = this;
		new FirebasePushHelper().init();
		Log.i("[Service] created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i("[Service] destroyed");
		instance = null;
		CoreManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Counts the started activities to keep the foreground flag inForeground. */
	private static class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			startedActivities++;
			inForeground = true;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startedActivities = Math.max(0, startedActivities - 1);
			inForeground = startedActivities > 0;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
