package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * The size of the game's icons and the screen's safe margins. init reads the icon size saved in
 * the "icon_size" setting (as "x.y"), or works it out from the screen size.
 */
public class UIHelper {
    private static V2d iconSize = new V2d(64);
    private static int topMargin;
    private static int bottomMargin;
    private static int leftMargin;
    private static int rightMargin;

    /**
     * insets are the top, bottom, left and right margins the screen's cut-outs need; null for none.
     */
    public static void init(FilesManager filesManager, V2d screenSize, ArrayList<Integer> insets) {
        String saved = filesManager.readSetting(ClientGS.PREFERENCE_ICON_SIZE, "");
        iconSize = saved.isEmpty() ? new V2d(calculateIconSize(screenSize)) : V2d.fromString(saved);
        if (insets != null) {
            topMargin = insets.get(0);
            bottomMargin = insets.get(1);
            leftMargin = insets.get(2);
            rightMargin = insets.get(3);
        }
    }

    /**
     * An eighth of the shorter side, at least 32: 1080 gives 135.
     */
    public static int calculateIconSize(V2d screenSize) {
        return Math.max(32, Math.min(screenSize.getX(), screenSize.getY()) / 8);
    }

    public static void updateIconSize(V2d size) {
        iconSize = size;
    }

    public static V2d getIconSize() {
        return iconSize;
    }

    public static V2d getScaledIconSize(double scale) {
        return new V2d(iconSize.getX() * scale, iconSize.getY() * scale);
    }

    public static int getTopMargin() {
        return topMargin;
    }

    public static int getBottomMargin() {
        return bottomMargin;
    }

    public static int getLeftMargin() {
        return leftMargin;
    }

    public static int getRightMargin() {
        return rightMargin;
    }
}
