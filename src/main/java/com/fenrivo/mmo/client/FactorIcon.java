/*
 * Shows one factor as an icon with its current value, plus an upgrade button that spends level
 * points on that factor. The constructor sizes every part from slotSize. The upgrade button is
 * registered with levelPoints rather than added as a child of the icon, so hide and
 * updateLevelPoints detach it through levelPoints. A click spends one point, or asks for an amount
 * through text input when more than 20 points remain, and updateLevelPoints redraws the
 * remaining-points label or drops the button at zero.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Number;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

public class FactorIcon extends Button {
    private final LevelPoints levelPoints;
    private final Number number;
    private final Button upgradeButton;
    private final int slotSize;

    public FactorIcon(final GameContext ctx, int factorIndex, int value, int slotSize, V2d position,
            final LevelPoints levelPoints) {
        super(ctx, new TextureInfo(CommonPack.FACTORS, factorIndex), position, false);
        this.slotSize = slotSize;
        this.levelPoints = levelPoints;
        // With slotSize 100 this gives a 40x40 icon and the value at x 30 in font size 25, and
        // puts the upgrade button 120 to the right of the icon's sprite position.
        int iconSize = (int) (0.4 * slotSize);
        V2d iconRequestedSize = new V2d(iconSize, iconSize);
        V2d numberPosition = new V2d((int) (0.3 * slotSize), 0);
        number = new Number(ctx, numberPosition, value, FontType.BLACK, slotSize / 4, TextAlign.LEFT);
        add(number);
        getSpriteModel().setRequestedSize(iconRequestedSize);

        TextureInfo upgradeTextureInfo = new TextureInfo(CommonPack.UI_ICONS, 0);
        V2f pos = getSpriteModel().getPosition();
        V2d upgradePosition = V2d.add(pos, new V2d((int) (slotSize * 1.2), 0));
        upgradeButton = new Button(ctx, upgradeTextureInfo, upgradePosition);
        V2d iconSize2 = new V2d(iconSize);
        upgradeButton.getSpriteModel().setRequestedSize(iconSize2);

        upgradeButton.setOnClickListener(() -> {
            // Above 20 points a typed amount replaces many single clicks; the shown value is
            // bumped by hand here, not read back from levelPoints.
            if (levelPoints.getLevelPoints() > 20) {
                addManyLevelPoints(factorIndex);
            } else {
                number.setNumber(number.getNumber() + 1);
                levelPoints.spendLevelPoint(factorIndex, 1);
            }
            return true;
        });

        if (levelPoints.getLevelPoints() > 0) {
            levelPoints.add(upgradeButton);
            updateLevelPoints();
        }

    }

    private void addManyLevelPoints(int factorIndex) {
        ctx.getGameListener().showTextInput(TextInputType.NUMBER, text -> {
            try {
                int pointsToAdd = Integer.parseInt(text);
                // Clamped to what is left, so typing 50 with 30 points available spends 30; text
                // that is not an integer is caught below and spends nothing.
                if (pointsToAdd > levelPoints.getLevelPoints()) {
                    pointsToAdd = levelPoints.getLevelPoints();
                }
                levelPoints.spendLevelPoint(factorIndex, pointsToAdd);
                number.setNumber(number.getNumber() + pointsToAdd);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }, " +", "");
    }

    public void updateLevelPoints() {
        int lp = levelPoints.getLevelPoints();
        upgradeButton.removeAllPlayables();
        if (lp > 0) {
            Number lpNumber = new Number(ctx, new V2d(), lp, FontType.BLACK, slotSize / 3, TextAlign.CENTER);
            upgradeButton.add(lpNumber);
        } else {
            levelPoints.remove(upgradeButton);
        }
    }

    public void hide() {
        levelPoints.remove(upgradeButton);
    }
}
