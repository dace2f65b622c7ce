package com.fenrivo.mmo;

import com.badlogic.gdx.Audio;
import com.fenrivo.mmo.client.EditEntityListener;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.TextInputListener;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.common.task.TaskExecutor;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * What the game needs from the device it runs on. Only the Android launcher hands one to MMOGame;
 * elsewhere the game gets null and does without.
 */
public interface SystemFunctions {

	void askForReview();

	/**
	 * runsBefore is how many times the game started before this start, so 0 on the first one.
	 */
	void init(FilesManager filesManager, int runsBefore);

	void shareString(String string);

	String getUniqueId();

	String getDeviceName();

	Audio getAudio();

	void registerTextInput(Scenario scenario, TaskExecutor executor, String font, int height, int fontColor);

	void showTextInput(TextInputType type, TextInputListener listener, String label, String text);

	void showEditEntityDialog(EditEntityListener listener, V2d size, String script);

	V2d getTextInputSize();

	/**
	 * The margins the screen's cut-outs need: top, bottom, left, right.
	 */
	ArrayList<Integer> getSafeInsets();

	void toggleNavigationBar();

	void setCutOut(boolean cutOut);

	void setCrashData(String name, String value);

	String getAccessibilityPrograms();

	boolean isEmulator();

	/**
	 * 1 when a VPN carries the connection, 0 when not, -1 when the device cannot tell.
	 */
	int getVPNStatus();
}
