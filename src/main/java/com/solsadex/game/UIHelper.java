package com.solsadex.game;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.util.FilesManager;

/**
 * The size of the game's icons, which the windows and the HUD lay themselves out by: the size the
 * player saved in the settings ("icon_size", "x.y"), or one worked out from the screen.
 */
public class UIHelper {

	private static final int MINIMUM_ICON_SIZE = 32;

	private static V2d iconSize = new V2d(64);

	public static void init(FilesManager filesManager, V2d screenSize) {
		String saved = filesManager.readSetting("icon_size", "");
		iconSize = saved.equals("") ? new V2d(calculateIconSize(screenSize)) : V2d.fromString(saved);
	}

	/**
	 * A copy, so callers may change it.
	 */
	public static V2d getIconSize() {
		return new V2d(iconSize);
	}

	public static V2d getScaledIconSize(double scale) {
		return new V2d((int) (iconSize.getX() * scale), (int) (iconSize.getY() * scale));
	}

	/**
	 * A tenth of the shorter side, rounded down to an even size and at least 32: 1080x1920 gives
	 * 108, 540x960 gives 54.
	 */
	public static int calculateIconSize(V2d size) {
		int side = Math.min(size.getX(), size.getY()) / 10;
		return Math.max(MINIMUM_ICON_SIZE, side / 2 * 2);
	}
}
