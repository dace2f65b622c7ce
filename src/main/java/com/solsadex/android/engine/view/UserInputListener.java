package com.solsadex.android.engine.view;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsadex.game.event.Event;
import com.solsadex.game.event.JoystickEvent;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.view.texture.Direction;
import com.fenrivo.mmo.common.util.V2d;

import java.util.List;

/**
 * One finger: a touch released in place is a tap (UIEvent type 0), one held in place for the long
 * click time a long press (type 2); one that moves further than the moving range is neither. The
 * back key queues Event 5, the d-pad the joystick's events (17 with a direction, 18 to fire).
 * Positions are screen pixels with y up (as the GUI lays out); the shifted position is the same
 * point on the map.
 */
public class UserInputListener implements UserInputListenerInterface {
	protected final GameRenderer gameRenderer;
	private Executable executable;
	private Playable playable;
	private int longClickWaitingTime = 2000;
	private int movingMinimumRange = 60;
	protected List<V2d> joystickParameters;

	private V2d touchPosition;
	private long touchTime;
	private UIEvent longClick;

	public UserInputListener(GameRenderer gameRenderer) {
		this.gameRenderer = gameRenderer;
	}

	public boolean onTouch(View view, MotionEvent event) {
		V2d position = screenPosition(view, event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(position);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(position);
			break;
		case MotionEvent.ACTION_UP:
			touchUp();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelTouch();
			break;
		}
		return true;
	}

	/**
	 * The touch's x and y on the view (y down) as screen pixels with y up.
	 */
	protected V2d screenPosition(View view, float x, float y) {
		return new V2d((int) x, view.getHeight() - (int) y);
	}

	protected void touchDown(V2d position) {
		touchPosition = position;
		touchTime = System.currentTimeMillis();
		longClick = uiEvent(Button.LONG_CLICK, position);
		post(longClick, longClickWaitingTime);
	}

	protected void touchMove(V2d position) {
		if (touchPosition != null && Calculator.calcDistance(touchPosition, position) > movingMinimumRange) {
			cancelTouch();
		}
	}

	protected void touchUp() {
		V2d position = touchPosition;
		if (position != null && System.currentTimeMillis() - touchTime < longClickWaitingTime) {
			cancelTouch();
			post(uiEvent(Button.CLICK, position), -1);
		}
		touchPosition = null;
	}

	protected void cancelTouch() {
		if (longClick != null) {
			remove(playable, longClick);
		}
		touchPosition = null;
	}

	private UIEvent uiEvent(int type, V2d position) {
		V2d viewPosition = gameRenderer.convertToModelCoords(position.getX(), position.getY());
		return new UIEvent(type, position, V2d.add(viewPosition, gameRenderer.getScreenShiftOffset()));
	}

	protected void post(Event event, long delay) {
		post(playable, event, delay);
	}

	/**
	 * Queues the event for that receiver, once the game has registered its executable and playable.
	 */
	protected void post(EventReceiver receiver, Event event, long delay) {
		Executable executable = this.executable;
		if (executable != null && playable != null) {
			executable.addTask(receiver, event, delay);
		}
	}

	protected void remove(EventReceiver receiver, Event event) {
		Executable executable = this.executable;
		if (executable != null) {
			executable.removeTask(receiver, event);
		}
	}

	/**
	 * Called on key down only (GameView hands them on; a focused view gets both).
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return isGameKey(keyCode);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			post(new Event(5), -1);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			post(new Event(18), -1);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			post(new JoystickEvent(Direction.N), -1);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			post(new JoystickEvent(Direction.S), -1);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			post(new JoystickEvent(Direction.E), -1);
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			post(new JoystickEvent(Direction.W), -1);
			return true;
		default:
			return false;
		}
	}

	public boolean onKeyUp(View view, int keyCode, KeyEvent event) {
		return isGameKey(keyCode);
	}

	private static boolean isGameKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
	}

	public void registerExecutable(Executable executable) {
		this.executable = executable;
	}

	public void registerPlayable(Playable playable) {
		this.playable = playable;
	}

	public void setUserInputParameters(int longClickWaitingTime, int movingMinimumRange, List<V2d> joystickParameters) {
		this.longClickWaitingTime = longClickWaitingTime;
		this.movingMinimumRange = movingMinimumRange;
		this.joystickParameters = joystickParameters;
	}

	public void release() {
		executable = null;
		playable = null;
	}
}
