/*
 * Shows a popup describing a monster. The constructor sizes and places a screen shadow, a frame,
 * the name, the description, the given icon and a close button around a point near the screen
 * centre. It then adds all of them to the popup layer in one go. Layout offsets are multiples of
 * iconSize and differ between alpha/omega and other modes. Closing clears the whole popup layer,
 * which also removes buttons added through addButton.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.GAME;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class MonsterDescription {

    private GameContext ctx;
    private V2d position;
    private TextLabel itemName, descriptionLabel;
    private Icon itemFrame;
    private V2d screenSize;
    private Button closeButton;
    protected int iconSize;
    private V2d frameSize;
    private Icon shadow;

    public MonsterDescription(GameContext ctx, Icon icon, String name, String description) {
        this.ctx = ctx;
        screenSize = ctx.getLayerManager().getScreenSize();
        // iconSize is 1.5 times the base UI icon width; a base width of 64 gives 96.
        iconSize = (int) (UIHelper.getIconSize().getX() * 1.5);
        position = new V2d(screenSize.getX() / 2, screenSize.getY() / 2 + UIHelper.getIconSize().getX() / 2);
        // The shown icon is 1.5 times iconSize, which is 144 pixels for an iconSize of 96.
        icon.getSpriteModel().setRequestedSize(new V2d((int) (iconSize * 1.5)));

        // The shadow is centred on the screen and slightly larger than the screen.
        shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW),
                V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);

        // With iconSize 96, the name font is 36 (96 / 2.6 truncated) and the description font is
        // 24.
        int labelFontSize = (int)(iconSize/2.6);
        itemName = new TextLabel(ctx, new TextInfo(name,
                labelFontSize,
                LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont()), V2d.V0);
        int paramFontSize = iconSize / 4;
        // Created empty; the description text is set only after the layout is done.
        descriptionLabel = new TextLabel(ctx, new TextInfo("", paramFontSize,
                LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont()), V2d.V0);

        itemFrame = new Icon(ctx, new TextureInfo(LogicGS.gameType == GAME.OMEGA
                ? RpgPack.UNIT_FRAME : RpgPack.FRAME_B), position, false);

        // The name and description start 1.7 iconSize left of the centre, and the icon sits one
        // iconSize to the right. In alpha/omega mode the frame is 4 by 3 iconSize.
        if (LogicGS.isAlphaOrOmega()) {
            frameSize = new V2d(iconSize * 4, iconSize * 3);
            itemName.getSpriteModel().setPosition(V2d.add(position, new V2d(
                    (int) (-1.7 * iconSize), (int) (iconSize * 1.4))));
            icon.setPosition(new V2d(position.getX() + iconSize, position.getY()));
            descriptionLabel.getSpriteModel().setPosition(V2d.add(position, new V2d(
                    (int) (-1.7 * iconSize), (int) (0.9 * iconSize))));
        } else {
            // Integer arithmetic: with iconSize 96 the frame is 384 by 352.
            frameSize = new V2d(iconSize * 4, iconSize * 4*11/12);
            itemName.getSpriteModel().setPosition(V2d.add(position, new V2d(
                    (int) (-1.7 * iconSize), (int) (iconSize * 1.75))));
            icon.setPosition(new V2d(position.getX() + iconSize, position.getY() + iconSize * 0.5));
            descriptionLabel.getSpriteModel().setPosition(V2d.add(position, new V2d(
                    (int) (-1.7 * iconSize), (int) (1.2 * iconSize))));
        }

        itemFrame.getSpriteModel().setRequestedSize(frameSize);

        // Positioned at getRightTop, so it relies on position and iconSize being set above. Omega
        // mode uses an arrow frame at half scale; other modes use the close control at 0.7 scale.
        closeButton = new Button(ctx, LogicGS.gameType == GAME.OMEGA
                ? new TextureInfo(RpgPack.ARROWS, 12)
                : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.CLOSE), getRightTop());
        closeButton.setSize(LogicGS.gameType == GAME.OMEGA
                ? UIHelper.getScaledIconSize(0.5) : UIHelper.getScaledIconSize(0.7));
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public boolean onClick() {
                close();
                return true;
            }
        });
        descriptionLabel.setText(description, LogicGS.getDefaultFontColor());
        ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
        ctx.getLayerManager().getPopupLayer().addPlayable(itemFrame);
        ctx.getLayerManager().getPopupLayer().addPlayable(itemName);
        ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);
        ctx.getLayerManager().getPopupLayer().addPlayable(icon);
        ctx.getLayerManager().getPopupLayer().addPlayable(descriptionLabel);
    }

    public void close() {
        // Clears everything on the popup layer, not just the parts this popup added.
        ctx.getLayerManager().getPopupLayer().clear();
    }

    public V2d getBottomCenter() {
        // Offsets y by 2 iconSize in alpha/omega mode and 2.25 otherwise, which is 192 or 216 for
        // an iconSize of 96.
        return new V2d(position.getX(), position.getY() - (LogicGS.isAlphaOrOmega() ? 2 : 2.25) * iconSize);
    }

    public V2d getRightTop() {
        // With iconSize 96 the corner is offset (168, 120) in alpha/omega mode and (144, 139.2)
        // otherwise.
        return LogicGS.isAlphaOrOmega() ? new V2d((int) (position.getX() + iconSize * 1.5) + iconSize / 4,
                        (position.getY() + iconSize * 1 + iconSize / 4))
                : new V2d((int) (position.getX() + iconSize * 1.5), position.getY() + 1.45 * iconSize);
    }

    public void addButton(Button button) {
        // Each added button gets a square iconSize and the same bottom-centre position, so several
        // buttons overlap.
        button.setSize(new V2d(iconSize));
        button.setPosition(getBottomCenter());
        ctx.getLayerManager().getPopupLayer().addPlayable(button);
    }

}
