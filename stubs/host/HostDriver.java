/*
 * Stand-in for the Android device that hosts half A's app: the host driver. It boots the app under
 * Robolectric (GameApplication, the manifest, resources and assets), starts the manifest's
 * launcher activity and takes typed commands on standard input, one a line:
 *   click <view>            click the view of that id name (or number, shown text or tag)
 *   type <view> <text>      set the text of that view (a seek bar: its progress)
 *   back                    the back key (to the top dialog if one shows)
 *   tree                    print the view tree of the top window
 *   screenshot <file.png>   draw the top window into a PNG
 *   enter <view>            the keyboard's done key in that text field
 *   start <activity class>  start an activity of the build
 *   allow, deny             answer the app's last request for permissions
 *   key <name>              a key (back, dpad_up, dpad_down, dpad_left, dpad_right, dpad_center)
 *   game                    print what the game shows (its playables, labels, icons, positions)
 *   frames <n>              run n game frames (about 60 a second)
 *   tap <x> <y>             tap the game screen (pixels, y up, as "game" prints positions)
 *   hold <x> <y> <ms>       hold a finger there (a long press, or the joystick held)
 *   quit
 * Activities the app starts are started in turn and get the commands; intents for other apps
 * (browser, share) are printed, as are toasts. Time runs as on the wall clock. While the game
 * shows, its frames are drawn (GameFrames, with the stand-in GL) about 20 times a second between
 * commands. Started by README's "Start" command (mvn exec:exec@app).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostDriver {
	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	/** The request code each activity was started with: its result goes to the one below. */
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	private int toastsShown;
	private GameFrames frames;
	private long clock;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(HostDriver.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BlockingQueue<String> lines = readLines();
		Application app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("ready: click, type, enter, back, key, tree, screenshot, start, game, frames, tap, hold, quit");
		clock = System.nanoTime();
		while (true) {
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			if (line != null && line.trim().equals("quit")) {
				return;
			}
			try {
				runLooper();
				if (frames() != null) {
					frames.draw(1);
					runLooper();
				}
				if (line != null) {
					execute(line.trim().split(" ", 4));
					runLooper();
				}
				follow();
			} catch (Exception e) {
				System.out.println("error: " + e);
				if (e instanceof RuntimeException && !(e instanceof IllegalArgumentException || e instanceof IllegalStateException)) {
					e.printStackTrace(System.out);
				}
			}
		}
	}

	private static BlockingQueue<String> readLines() {
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		return lines;
	}

	/** Runs what the app posted, with the app's clock moved on as far as the wall clock. */
	private void runLooper() {
		long now = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
		clock = now;
	}

	private void execute(String[] words) throws Exception {
		switch (words[0]) {
			case "click":
				find(words[1]).performClick();
				break;
			case "type":
				String text = String.join(" ", Arrays.asList(words).subList(2, words.length));
				View field = find(words[1]);
				if (field instanceof ProgressBar) {
					((ProgressBar) field).setProgress(Integer.parseInt(text));
				} else {
					((TextView) field).setText(text);
				}
				break;
			case "enter":
				((TextView) find(words[1])).onEditorAction(EditorInfo.IME_ACTION_DONE);
				break;
			case "back":
				Dialog dialog = topDialog();
				if (dialog != null) {
					dialog.onBackPressed();
				} else {
					key("back");
				}
				break;
			case "key":
				key(words[1]);
				break;
			case "game":
				game().print(System.out);
				break;
			case "frames":
				play(Integer.parseInt(words[1]));
				break;
			case "tap":
				game().touch(MotionEvent.ACTION_DOWN, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				game().touch(MotionEvent.ACTION_UP, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				break;
			case "hold":
				game().touch(MotionEvent.ACTION_DOWN, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				play(Integer.parseInt(words[3]) / 16);
				game().touch(MotionEvent.ACTION_UP, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				break;
			case "tree":
				print(topWindow(), "");
				break;
			case "screenshot":
				screenshot(words[1]);
				break;
			case "allow":
			case "deny":
				answerPermissions(words[0].equals("allow"));
				break;
			case "start":
				start(new Intent(RuntimeEnvironment.getApplication(), Class.forName(words[1])));
				break;
			default:
				System.out.println("unknown command: " + words[0]);
		}
	}

	/** The device's permission dialog: grants (or refuses) what the top activity asked for last. */
	private void answerPermissions(boolean allow) {
		ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
		if (request == null) {
			throw new IllegalStateException("no permission asked");
		}
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		}
		top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	private void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The game view of the top activity (the same while it shows), or null. */
	private GameFrames frames() {
		GameFrames current = activities.isEmpty() ? null : GameFrames.of(top());
		if (current == null || !current.sameView(frames)) {
			frames = current;
		}
		return frames;
	}

	private GameFrames game() {
		if (frames() == null) {
			throw new IllegalStateException("no game shows");
		}
		return frames;
	}

	/** n game frames, about 60 a second; what the app posts runs between them. */
	private void play(int n) throws InterruptedException {
		for (int i = 0; i < n && frames() != null; i++) {
			frames.draw(1);
			Thread.sleep(16);
			runLooper();
			follow();
		}
	}

	/** Pauses the activity; a game's renderer gets its last frames meanwhile, as from a GL thread. */
	private static void pause(ActivityController<? extends Activity> controller) {
		GameFrames game = GameFrames.of(controller.get());
		if (game != null) {
			game.pause(controller::pause);
		} else {
			controller.pause();
		}
	}

	/** Prints new toasts, starts what the top activity started and closes what finished. */
	private void follow() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
		}
		ActivityController<? extends Activity> top = activities.peek();
		if (top == null) {
			return;
		}
		for (ShadowActivity.IntentForResult started = shadowOf(top.get()).getNextStartedActivityForResult(); started != null;
				started = shadowOf(top.get()).getNextStartedActivityForResult()) {
			Intent next = started.intent;
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(top.get().getPackageName())) {
				if (start(next)) {
					requestCodes.put(activities.peek().get(), started.requestCode);
				}
			} else {
				System.out.println("intent for another app: " + next + " " + next.getDataString() + " " + next.getExtras());
			}
		}
		if (activities.peek().get().isFinishing()) {
			ActivityController<? extends Activity> finished = activities.pop();
			Intent result = shadowOf(finished.get()).getResultIntent();
			if (result != null) {
				System.out.println("result: " + shadowOf(finished.get()).getResultCode() + " " + result.getExtras());
			}
			pause(finished);
			if (activities.isEmpty()) {
				System.out.println("the app closed; start <activity class> or quit");
			} else {
				activities.peek().restart();
				Integer requestCode = requestCodes.remove(finished.get());
				if (requestCode != null && requestCode >= 0) {
					shadowOf(activities.peek().get()).callOnActivityResult(requestCode, shadowOf(finished.get()).getResultCode(), result);
				}
				activities.peek().resume();
				System.out.println("activity: " + activities.peek().get().getClass().getSimpleName());
			}
			finished.stop().destroy();
		}
	}

	private boolean start(Intent intent) {
		String name = intent.getComponent().getClassName();
		Class<? extends Activity> type;
		try {
			type = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("not in this build yet: " + name);
			return false;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			while (activities.stream().anyMatch(a -> a.get().getClass() == type)) {
				ActivityController<? extends Activity> cleared = activities.pop();
				pause(cleared);
				cleared.stop().destroy();
			}
		}
		ActivityController<? extends Activity> below = activities.peek();
		if (below != null) {
			pause(below);
		}
		activities.push(Robolectric.buildActivity(type, intent).setup());
		if (below != null) {
			below.stop();
		}
		System.out.println("activity: " + type.getSimpleName());
		return true;
	}

	private Activity top() {
		if (activities.isEmpty()) {
			throw new IllegalStateException("no activity: start <activity class>");
		}
		return activities.peek().get();
	}

	private static Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private View topWindow() {
		Dialog dialog = topDialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private View find(String name) {
		View view = find(topWindow(), name);
		if (view == null) {
			throw new IllegalArgumentException("no view " + name);
		}
		return view;
	}

	private static View find(View view, String name) {
		if (name.equals(idName(view)) || name.equals(view.getTag())
				|| (view instanceof TextView && name.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return null;
		}
		if (view.getId() >>> 24 == 0) {
			// an id the code gave, not a resource
			return String.valueOf(view.getId());
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			return String.valueOf(view.getId());
		}
	}

	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (idName(view) != null) {
			line.append(" #").append(idName(view));
		}
		if (view.getTag() instanceof String) {
			line.append(" tag ").append(view.getTag());
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof Checkable) {
			line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
		}
		if (view instanceof ProgressBar) {
			line.append(" [").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax()).append(']');
		}
		if (!view.isEnabled()) {
			line.append(" [disabled]");
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	/** The top activity, and the top dialog centred over it. */
	private void screenshot(String file) throws Exception {
		View screen = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		screen.draw(canvas);
		Dialog dialog = topDialog();
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
