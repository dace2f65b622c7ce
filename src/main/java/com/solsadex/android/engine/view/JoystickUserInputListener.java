/*
 * Splits a touch gesture among up to two fingers by pointer id. A finger that lands where
 * joystickDirection gives a direction takes the joystick slot and drives hold. A finger that lands
 * elsewhere takes the tap slot and drives the inherited touchDown, touchMove and touchUp. Each
 * slot holds one finger until it lifts, and further fingers are ignored. A cancel empties both
 * slots.
 */
package com.solsadex.android.engine.view;

import android.view.MotionEvent;
import android.view.View;

import com.solsadex.game.view.texture.Direction;

/**
 * The on-screen joystick with several fingers (Android 2.0 and later): one finger may hold the
 * joystick while another taps the map or the controls.
 */
public class JoystickUserInputListener extends JoystickOldUserInputListener {
	/**
	 * Pointer id of the finger in each slot; -1 marks the slot free.
	 */
	private int joystickPointer = -1;
	private int tapPointer = -1;

	public JoystickUserInputListener(GameRenderer gameRenderer) {
		super(gameRenderer);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int index = event.getActionIndex();
		int pointer = event.getPointerId(index);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			Direction direction = joystickDirection(screenPosition(view, event.getX(index), event.getY(index)));
			// A second finger on the joystick while it is held fails both tests, since its
			// direction is not null, so it is ignored.
			if (direction != null && joystickPointer == -1) {
				joystickPointer = pointer;
				hold(direction);
			} else if (direction == null && tapPointer == -1) {
				tapPointer = pointer;
				touchDown(screenPosition(view, event.getX(index), event.getY(index)));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// One move event carries every finger, so each is matched to its slot by id; the
			// joystick finger may get hold(null) once joystickDirection finds no direction.
			for (int i = 0; i < event.getPointerCount(); i++) {
				if (event.getPointerId(i) == joystickPointer) {
					hold(joystickDirection(screenPosition(view, event.getX(i), event.getY(i))));
				} else if (event.getPointerId(i) == tapPointer) {
					touchMove(screenPosition(view, event.getX(i), event.getY(i)));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// The id of the finger that lifted, from the action index, decides which slot is
			// freed.
			if (pointer == joystickPointer) {
				hold(null);
				joystickPointer = -1;
			} else if (pointer == tapPointer) {
				touchUp();
				tapPointer = -1;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			hold(null);
			cancelTouch();
			joystickPointer = -1;
			tapPointer = -1;
			break;
		}
		return true;
	}
}
