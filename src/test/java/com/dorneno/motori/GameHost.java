/*
 * Drives the app under Robolectric as the system would around it: start clears the plug-ins'
 * static singletons, answers the billing service's bind intent with a built service, and launches
 * IABPlugin as the first Screen on stack. settle then loops step, which drains the main looper,
 * copies new Unity log lines and toasts, runs started services, opens started activities and
 * closes finishing ones, until three quiet rounds in a row or 30 seconds pass. call, tap and the
 * runner each end with settle, so unityMessages, toasts, outside and top() are read only after the
 * app went idle.
 */
package com.dorneno.motori;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeno.BazaarIAB.IABPlugin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part, as Android and Unity would do it: starts the game's activity, runs the
 * services and activities the app starts, hands results back to their callers and lets the app
 * run until it is idle. Shared by the tests and the start runner.
 */
public class GameHost {

	/** One activity on the task's stack, with who started it for a result. */
	static class Screen {
		/**
		 * controller is null only in the temporary Screen that openActivities builds to carry a
		 * caller and request code; every Screen put on stack has one.
		 */
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		/**
		 * The activity that receives onActivityResult when this one finishes, or null when no
		 * result is wanted; the launch screen has request code -1.
		 */
		final Activity caller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Intent intent, Activity caller, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	/** The plug-ins' singletons, which outlive a test in Robolectric's class loader but not a game
	 * start. */
	static final String[][] SINGLETONS = { { "com.ixmeno.BazaarIAB.IABPlugin", "instance" },
			{ "ir.quavilin.iranapps.billing.unityhelper.IranAppsUnityBillingHelper", "instance" },
			{ "ir.tapsell.tapselldevelopersdk.ui.UiProvider", "_instance" },
			{ "ir.tapsell.tapselldevelopersdk.services.tokenhelper.TapsellSecureInfoHelper", "instance" },
			{ "ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo", "_instance" },
			{ "ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences", "instance" },
			{ "ir.tapsell.tapselldevelopersdk.utils.MessageCheckThread", "instance" } };

	/**
	 * Bottom first; top() reads the last entry.
	 */
	public final List<Screen> stack = new ArrayList<Screen>();
	/**
	 * Intents whose component class is missing or not an Activity; these are recorded and never
	 * opened.
	 */
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * Both lists only grow, and their sizes serve report as read positions into the Unity log and
	 * the shown toasts.
	 */
	public final List<String> unityMessages = new ArrayList<String>();
	public final List<String> toasts = new ArrayList<String>();
	/**
	 * Each running service mapped to the start id of its latest start command.
	 */
	private final Map<ServiceController<? extends Service>, Integer> services = new LinkedHashMap<ServiceController<? extends Service>, Integer>();
	/**
	 * Ids of threads alive when start ran, so appThreadsAlive counts only threads created
	 * afterwards.
	 */
	private final Set<Long> hostThreads = new HashSet<Long>();
	/**
	 * IntentSender requests already matched to an opened activity, so one request never gives a
	 * caller to a later activity too.
	 */
	private final Set<Object> senderRequests = new HashSet<Object>();
	/**
	 * One counter for all services, incremented before each start command, so the first id is 1.
	 */
	private int startId;
	private boolean echo;

	/** Launches the game's activity as Android would, with the first store bindable. */
	public static GameHost start(boolean echo) {
		// Each listed static field is set to null so plug-in state from an earlier test in the
		// same class loader is not seen by this one.
		for (String[] single : SINGLETONS)
			ReflectionHelpers.setStaticField(classNamed(single[0]), single[1], null);
		// nor the first store's connection and error state
		ReflectionHelpers.setStaticField(IABPlugin.class, "serviceState", 0);
		ReflectionHelpers.setStaticField(IABPlugin.class, "state", 0);
		// The image loader's instance is process-wide; destroying it keeps its inited state from
		// carrying over.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		GameHost host = new GameHost();
		host.echo = echo;
		// Taken before anything is launched, so any thread not in this set came from the app.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			host.hostThreads.add(thread.getId());
		// Robolectric's shadow application answers bindService for this intent with the built
		// service's binder, so the plug-in's connection reaches it directly.
		Intent bind = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
		Service store = Robolectric.buildService(ir.cafebazaar.pardakht.InAppBillingService.class).create().get();
		shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(store, store.getClass()), store.onBind(bind));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(application(), IABPlugin.class);
		// setup runs create, start, post-create, resume and visible, as a launch would.
		host.stack.add(new Screen(Robolectric.buildActivity(IABPlugin.class, launch).setup(), launch, null, -1));
		// Settling here means the host is returned only once the launch has gone idle.
		host.settle();
		return host;
	}

	static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity top() {
		// Null when the stack is empty.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		// Throws ClassCastException when the top activity is another type; a null top casts to
		// null.
		return type.cast(top());
	}

	/** Lets the app run until nothing is left to do: no work on the main looper, no started
	 * service or activity waiting, no app thread alive. */
	public void settle() {
		// A wall-clock cap of 30 seconds ends the loop even if the app never goes idle; settle
		// then returns without error.
		long deadline = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			boolean busy = step();
			if (busy || !services.isEmpty() || appThreadsAlive()) {
				// A busy step resets the count to 0, while a round only waiting on a service or
				// thread keeps it unchanged, so three consecutive fully idle rounds are needed.
				quiet = busy ? 0 : quiet;
				sleep(10);
			} else {
				quiet++;
				sleep(5);
			}
		}
		// One more report picks up any log line or toast written during the final round.
		report();
	}

	private boolean step() {
		// Runs everything queued on the main looper first, so starts, finishes and logs made by
		// those tasks are seen by the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		report();
		// The non-short-circuit | makes all three run on every step even when an earlier one was
		// busy.
		return runServices() | openActivities() | closeActivities();
	}

	private boolean runServices() {
		boolean busy = false;
		// Iterates over a copy so removing a finished service does not disturb the loop.
		for (ServiceController<? extends Service> controller : new ArrayList<ServiceController<? extends Service>>(services.keySet())) {
			// A service is destroyed only when it stopped itself with the id of its latest start;
			// stopSelf with an older id keeps it running because a later start arrived.
			if (shadowOf(controller.get()).isStoppedBySelf() && shadowOf(controller.get()).getStopSelfId() == services.get(controller)) {
				services.remove(controller);
				controller.destroy();
				busy = true;
			}
		}
		Intent intent;
		// Each started intent is handed out once, then removed from the application's record.
		while ((intent = shadowOf(application()).getNextStartedService()) != null) {
			// a bound service's intent is listed too; it is bound, not started
			if (classOf(intent) == null)
				continue;
			busy = true;
			ServiceController<? extends Service> running = null;
			// A service already running under the same class name gets the new start command
			// instead of a second instance.
			for (ServiceController<? extends Service> controller : services.keySet())
				if (controller.get().getClass().getName().equals(intent.getComponent().getClassName()))
					running = controller;
			if (running == null)
				running = Robolectric.buildService(classOf(intent).asSubclass(Service.class), intent).create();
			// put replaces the stored id, so with starts 4 and 5 a stopSelf(4) keeps the service
			// running and only stopSelf(5) ends it.
			services.put(running, ++startId);
			running.withIntent(intent).startCommand(0, startId);
		}
		return busy;
	}

	private boolean openActivities() {
		boolean busy = false;
		ShadowActivity.IntentForResult started;
		// Plain startActivity calls appear here too, with request code -1, because
		// Activity.startActivity goes through startActivityForResult.
		while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			// Pops the matching entry from the application's record of started activities as well,
			// keeping the two records in step.
			shadowOf(application()).getNextStartedActivity();
			busy = true;
			Screen opened = new Screen(null, started.intent, null, started.requestCode);
			// An activity started through an IntentSender gets as caller the screen whose newest
			// sender request is not yet matched, with that request's code.
			for (Screen screen : stack) {
				ShadowActivity.IntentSenderRequest request = shadowOf(screen.controller.get()).getLastIntentSenderRequest();
				if (request != null && senderRequests.add(request))
					opened = new Screen(null, started.intent, screen.controller.get(), request.requestCode);
			}
			// Otherwise a request code of 0 or more marks a for-result start from the current top;
			// -1 means no result is wanted.
			if (opened.caller == null && started.requestCode >= 0)
				opened = new Screen(null, started.intent, top(), started.requestCode);
			Class<?> type = classOf(started.intent);
			// An intent naming no component, or a class that is not an Activity here, is recorded
			// and not opened; a caller waiting for a result gets RESULT_CANCELED with no data at
			// once.
			if (type == null || !Activity.class.isAssignableFrom(type)) {
				outside.add(started.intent);
				say("opened outside the app: " + started.intent);
				if (opened.caller != null)
					shadowOf(opened.caller).callOnActivityResult(opened.requestCode, Activity.RESULT_CANCELED, null);
				continue;
			}
			// The current top is paused only when it is not already finishing; closeActivities
			// handles a finishing one.
			if (!top().isFinishing())
				stack.get(stack.size() - 1).controller.pause();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					type.asSubclass(Activity.class), started.intent);
			stack.add(new Screen(controller, started.intent, opened.caller, opened.requestCode));
			// The Screen is pushed before setup, so top() already returns the new activity while
			// its creation runs.
			controller.setup();
		}
		return busy;
	}

	private boolean closeActivities() {
		boolean busy = false;
		// Walks from the top down so removing index i does not shift the entries still to be
		// visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			Activity activity = screen.controller.get();
			if (!activity.isFinishing())
				continue;
			busy = true;
			stack.remove(i);
			// After removal i equals the new size only when the removed screen was the top; that
			// one is paused before stop, unless it was the last screen.
			if (i == stack.size() && !stack.isEmpty())
				screen.controller.pause();
			screen.controller.stop().destroy();
			// The result reaches the caller only while the caller is still on the stack, with the
			// finishing activity's result code and intent.
			if (screen.caller != null && screenOf(screen.caller) != null)
				shadowOf(screen.caller).callOnActivityResult(screen.requestCode, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			// The new top resumes only if the removed screen was the top and the new top is not
			// itself finishing; a finishing one is removed later in this same loop.
			if (i == stack.size() && !stack.isEmpty() && !top().isFinishing())
				stack.get(stack.size() - 1).controller.resume();
		}
		return busy;
	}

	private Screen screenOf(Activity activity) {
		for (Screen screen : stack)
			if (screen.controller.get() == activity)
				return screen;
		return null;
	}

	private Class<?> classOf(Intent intent) {
		// Only explicit intents map to a class; an implicit intent, or a class not on the class
		// path, gives null.
		return intent.getComponent() == null ? null : classNamed(intent.getComponent().getClassName());
	}

	static Class<?> classNamed(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * An app thread is one created after start's snapshot with a default name of the form
	 * Thread-N; threads with other names are not waited for.
	 */
	private boolean appThreadsAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && !hostThreads.contains(thread.getId()) && thread.getName().startsWith("Thread-"))
				return true;
		return false;
	}

	private void report() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		while (unityMessages.size() < logs.size()) {
			String message = logs.get(unityMessages.size()).msg;
			unityMessages.add(message);
			say("unity: " + message);
		}
		List<Toast> shown = shadowOf(application()).getShownToasts();
		while (toasts.size() < shown.size()) {
			// The toast's text is read by reflection from the shadow's field named text.
			String text = ReflectionHelpers.getField(shadowOf(shown.get(toasts.size())), "text");
			toasts.add(text);
			say("toast: " + text);
		}
	}

	/** Runs one of the game's calls, as a calls-file line does, and lets the app settle. */
	public Object call(String... words) throws Exception {
		Object result = GameStart.call(words);
		settle();
		return result;
	}

	public String lastMessage() {
		return unityMessages.isEmpty() ? null : unityMessages.get(unityMessages.size() - 1);
	}

	/** Taps what shows the text, in the open dialog or else on the top screen (a list row as a whole). */
	public void tap(String text) {
		// The open dialog is searched first, so text shown both there and on the screen behind it
		// taps the dialog's view.
		View view = dialog() == null ? null : find(dialog().getWindow().getDecorView(), text);
		if (view == null)
			view = find(top().getWindow().getDecorView(), text);
		if (view == null)
			throw new IllegalStateException(text + " not in " + screen());
		// Climbs from the matching view to the nearest ancestor with a click listener, so text
		// inside a list row clicks the whole row; with no listener anywhere the root is clicked.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
		settle();
	}

	public static View find(View view, String text) {
		// Depth-first in child order; the first exact match of the whole text wins, hidden views
		// included.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The open dialog, if any. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog can return a dialog already dismissed, so isShowing filters closed ones
		// out.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The screen on top and its visible texts, then the open dialog's. */
	public String screen() {
		StringBuilder text = new StringBuilder();
		if (top() != null)
			texts(top().getWindow().getDecorView(), text.append("screen ").append(top().getClass().getSimpleName()).append(":"));
		if (dialog() != null)
			texts(dialog().getWindow().getDecorView(), text.append("\ndialog:"));
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		// Hidden subtrees are skipped, so the summary holds only visible text; empty TextViews add
		// nothing.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(" [").append(((TextView) view).getText()).append("]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), text);
	}

	private void say(String line) {
		// The runner turns echo on; the tests start the host with it off.
		if (echo)
			System.out.println(line);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the caught exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
