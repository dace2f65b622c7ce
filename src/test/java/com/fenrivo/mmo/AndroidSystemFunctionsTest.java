/*
 * Runs AndroidSystemFunctions with its TextInput and EditEntityDialog laid over a plain
 * Robolectric activity, with libGDX's input and graphics set to the headless mocks first. The
 * entity dialog is shown with a size and a script, then saved once with an empty width and once
 * with a real one; only the second save must reach the callback. Then a text input is registered
 * with a task executor that records each TextInputEvent, and one Enter press and release must send
 * the shown text once.
 */
package com.fenrivo.mmo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.fenrivo.R;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.client.event.TextInputEvent;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.event.EventReceiver;
import com.fenrivo.mmo.common.task.TaskExecutor;
import com.fenrivo.mmo.common.util.V2d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Half B's Android functions as AndroidLauncher joins them (its text input and entity dialog over
 * the game), in a plain activity; libGDX's input and graphics are the headless backend's.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidSystemFunctionsTest {

    @Test
    public void theEntityDialogSavesOnceAndOneEnterSendsOnce() {
        // Gdx.input and Gdx.graphics are process-wide statics, so setting them here puts the
        // headless mocks in place for everything the activity and the functions call later.
        Gdx.input = new MockInput();
        Gdx.graphics = new MockGraphics();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextInput textInput = new TextInput(activity);
        EditEntityDialog dialog = new EditEntityDialog(activity);
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(textInput);
        layout.addView(dialog);
        activity.setContentView(layout);
        AndroidSystemFunctions functions = new AndroidSystemFunctions(activity, null, textInput, dialog);
        // as MMOGame's start does: the messaging token is asked for (none comes)
        functions.init(null, 1);

        ArrayList<String> saved = new ArrayList<>();
        functions.showEditEntityDialog((text, size) -> saved.add(text + " " + size.getX() + "x" + size.getY()), new V2d(64, 32), "greet:Hi");
        // Idling the main looper runs whatever the show call posted to it before the dialog's
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // an emptied width is no size: save keeps the dialog and the script
        EditText width = dialog.findViewById(R.id.width_input);
        width.setText("");
        dialog.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", saved.toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        width.setText("64");
        dialog.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback gets the script text and the size, with width 64 from the field and height
        // 32 as given, so this test formats it as "greet:Hi 64x32".
        assertEquals("[greet:Hi 64x32]", saved.toString());

        ArrayList<String> sent = new ArrayList<>();
        // This executor records each event's text instead of scheduling it, so the list shows
        // exactly what the input submitted.
        functions.registerTextInput(null, new TaskExecutor() {
            @Override
            public synchronized void addTask(EventReceiver playable, Event event, long delayTime) {
                sent.add(((TextInputEvent) event).getText());
            }
        }, "", 40, 0);
        functions.showTextInput(TextInputType.TEXT, text -> { }, "Say", "hello");
        shadowOf(Looper.getMainLooper()).idle();
        // Both the down and the up event of Enter are dispatched. A single entry in the list means
        // one key press submits once, not once per event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("[hello]", sent.toString());
    }
}
