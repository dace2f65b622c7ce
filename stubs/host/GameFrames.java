/*
 * Part of the host driver's stand-in for the device: what the device's GL thread and touch screen
 * do for half A's game view (GLSurfaceView2), done on the caller's thread. It creates the surface
 * at the view's size and draws GameRenderer's frames with the stand-in GL (StandInGL), touches the
 * view with taps and presses in screen pixels (y up, as the game lays out), and prints what the
 * game shows: its tree of playables with their labels, icons and positions.
 */
package host;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsadex.android.engine.Engine;
import com.solsadex.android.engine.view.GLSurfaceView2;
import com.solsadex.android.engine.view.GameRenderer;
import com.solsadex.game.Scenario;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.V2d;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

public class GameFrames {
	private final Activity activity;
	private final GLSurfaceView2 view;
	private final GL10 gl = StandInGL.create();
	private boolean surfaceCreated;

	private GameFrames(Activity activity, GLSurfaceView2 view) {
		this.activity = activity;
		this.view = view;
	}

	/**
	 * The game view of that activity, or null when it shows none.
	 */
	public static GameFrames of(Activity activity) {
		GLSurfaceView2 view = find(activity.getWindow().getDecorView());
		return view == null || view.getRenderer() == null ? null : new GameFrames(activity, view);
	}

	private static GLSurfaceView2 find(View view) {
		if (view instanceof GLSurfaceView2) {
			return (GLSurfaceView2) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GLSurfaceView2 found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Draws n frames; the first creates the surface.
	 */
	public void draw(int n) {
		GLSurfaceView2.Renderer renderer = view.getRenderer();
		if (!surfaceCreated) {
			surfaceCreated = true;
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		}
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(gl);
		}
	}

	/**
	 * Runs the activity's pause while a GL thread keeps drawing, as on the device: the game view
	 * stops only after its renderer has seen one more frame.
	 */
	public void pause(Runnable pause) {
		final AtomicBoolean paused = new AtomicBoolean();
		final GLSurfaceView2.Renderer renderer = view.getRenderer();
		final Thread pausing = Thread.currentThread();
		Thread glThread = new Thread(() -> {
			while (!paused.get()) {
				// a frame only while the pause waits for one (GameRenderer.stop)
				if (pausing.getState() == Thread.State.TIMED_WAITING) {
					renderer.onDrawFrame(gl);
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "GLThread");
		glThread.start();
		try {
			pause.run();
		} finally {
			paused.set(true);
			try {
				glThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean sameView(GameFrames other) {
		return other != null && other.view == view;
	}

	/**
	 * A finger touches (action MotionEvent.ACTION_DOWN, ACTION_MOVE, ACTION_UP) the screen at x,
	 * y: screen pixels, y up.
	 */
	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() - y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Where a map position shows on the screen, in pixels: the map is shifted, and zoomed.
	 */
	public V2d onScreen(V2d mapPosition) {
		GameRenderer renderer = (GameRenderer) view.getRenderer();
		V2d shown = renderer.convertToModelCoords(view.getWidth(), view.getHeight());
		V2d shifted = V2d.sub(mapPosition, renderer.getScreenShiftOffset());
		return new V2d(shifted.getX() * view.getWidth() / shown.getX(), shifted.getY() * view.getHeight() / shown.getY());
	}

	public Engine engine() {
		try {
			Field engine = activity.getClass().getDeclaredField("engine");
			engine.setAccessible(true);
			return (Engine) engine.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Scenario scenario() {
		Playable root = engine() == null ? null : engine().getPlayable();
		return root instanceof Scenario ? (Scenario) root : null;
	}

	/**
	 * The game's playables, one a line, indented under their parents: the class, the text or the
	 * texture (pack and frame), the requested size and the position on the screen (y up; what
	 * lies on the map also "map" and its map position).
	 */
	public void print(PrintStream out) {
		Playable root = engine() == null ? null : engine().getPlayable();
		if (root == null) {
			out.println("no game");
			return;
		}
		V2d offset = ((GameRenderer) view.getRenderer()).getScreenShiftOffset();
		out.println("screen " + view.getWidth() + "x" + view.getHeight() + ", map offset " + offset);
		if (scenario() != null && scenario().getHero() != null) {
			out.println("hero at map " + scenario().getHero().getSpriteModel().getPosition());
		}
		print(out, root, new V2d(), "");
	}

	private void print(PrintStream out, Playable playable, V2d parentPosition, String indent) {
		SpriteModel sprite = playable.getSpriteModel();
		StringBuilder line = new StringBuilder(indent).append(playable.getClass().getSimpleName());
		V2d position = parentPosition;
		if (sprite != null) {
			position = sprite.isContainsRelativePositioning() ? V2d.add(parentPosition, sprite.getPosition()) : sprite.getPosition();
			if (sprite.getTextInfo() != null) {
				line.append(" \"").append(sprite.getTextInfo().getText()).append('"');
			}
			TextureInfo texture = sprite.getTextureInfo();
			if (texture != null && texture.getPack() != null) {
				line.append(" [").append(texture.getPack().getName()).append(' ').append(texture.getPosition() + sprite.getTextureNumber())
						.append(' ').append(sprite.getRequestedSize()).append(']');
			}
			if (sprite.isShiftable()) {
				line.append(" at ").append(onScreen(position)).append(" map ").append(position);
			} else {
				line.append(" at ").append(position);
			}
		}
		out.println(line);
		if (playable.getContainedPlayables() != null) {
			for (Playable child : playable.getContainedPlayables()) {
				print(out, child, sprite != null ? V2d.add(sprite.getPosition(), parentPosition) : new V2d(), indent + "  ");
			}
		}
	}
}
