/*
 * Builds a popup on the shared popup layer in the constructor and keeps only the context, the
 * anchor position and the scaled icon size, which addButton reuses later. The constructor sizes
 * and places the caller's Icon, a shadow, a frame, name and description labels and a close button,
 * using one layout for Omega and another otherwise, then adds all of them to the layer. The
 * instance holds no reference to these parts, so close removes them by clearing the whole layer.
 * addButton may be called after construction to put an action button below the frame.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.V2d;

/**
 * Popup with a monster's picture, name, category and description over a full-screen shadow.
 * Closing clears the whole popup layer.
 */
public class MonsterDescription {
    private final GameContext ctx;
    /**
     * Anchor for every offset below; a larger y is higher on screen, since the name sits above the
     * description.
     */
    private final V2d position;
    /**
     * Fixed at construction; addButton sizes and spaces its button from it too.
     */
    private final int iconSize;

    public MonsterDescription(GameContext ctx, Icon icon, String name, String description, String category) {
        this.ctx = ctx;
        V2d screenSize = ctx.getLayerManager().getScreenSize();
        // Everything scales from iconSize: with a 64 px icon it is 96, the picture 144, the name
        // font 36 and the other fonts 24.
        iconSize = (int) (UIHelper.getIconSize().getX() * 1.5);
        // Centred on the screen, raised by half an icon.
        position = new V2d(screenSize.getX() / 2, screenSize.getY() / 2 + UIHelper.getIconSize().getX() / 2);
        icon.getSpriteModel().setRequestedSize(new V2d((int) (iconSize * 1.5)));
        // The shadow is centred on the screen and is 4 px larger than the screen, so it leaves no
        // edge uncovered.
        Icon shadow = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);
        TextLabel nameLabel = new TextLabel(ctx, new TextInfo(name, (int) (iconSize / 2.6), ClientGS.settings.DEFAULT_FONT_COLOR,
                ClientGS.settings.DEFAULT_BOLD_FONT), V2d.V0);
        // A category is a string key: its localized text goes on its own line above the
        // description, and a null category leaves the description alone.
        String text = category == null ? description : ctx.getNotificationsManager().getString(category) + "\n" + description;
        TextLabel descriptionLabel = new TextLabel(ctx, new TextInfo(text, iconSize / 4, ClientGS.settings.DEFAULT_FONT_COLOR,
                ClientGS.settings.DEFAULT_FONT), V2d.V0);
        Icon frame = new Icon(ctx, new TextureInfo(GS.isOmega() ? CommonPack.UNIT_FRAME : CommonPack.FRAME_B), position, false);
        // The Omega frame is 4 by 3 icons; the other frame is 4 by 11/3 icons, so with iconSize 96
        // it is 384 by 352 px.
        if (GS.isOmega()) {
            frame.getSpriteModel().setRequestedSize(new V2d(iconSize * 4, iconSize * 3));
            // Both labels start 1.7 icons left of centre, 163 px with iconSize 96, and the name
            // sits half an icon above the description in both layouts.
            nameLabel.getSpriteModel().setPosition(V2d.add(position, new V2d((int) (-1.7 * iconSize), (int) (iconSize * 1.4))));
            icon.setPosition(new V2d(position.getX() + iconSize, position.getY()));
            descriptionLabel.getSpriteModel().setPosition(V2d.add(position, new V2d((int) (-1.7 * iconSize), (int) (0.9 * iconSize))));
        } else {
            frame.getSpriteModel().setRequestedSize(new V2d(iconSize * 4, iconSize * 4 * 11 / 12));
            nameLabel.getSpriteModel().setPosition(V2d.add(position, new V2d((int) (-1.7 * iconSize), (int) (iconSize * 1.75))));
            icon.setPosition(new V2d(position.getX() + iconSize, position.getY() + iconSize * 0.5));
            descriptionLabel.getSpriteModel().setPosition(V2d.add(position, new V2d((int) (-1.7 * iconSize), (int) (1.2 * iconSize))));
        }
        // Close-button spot at the frame's top right: with iconSize 96 and Omega it is 168 px
        // right and 120 px up; otherwise 144 px right and 139.2 px up.
        V2d rightTop = GS.isOmega() ? new V2d((int) (position.getX() + iconSize * 1.5) + iconSize / 4, position.getY() + iconSize + iconSize / 4)
                : new V2d((int) (position.getX() + iconSize * 1.5), position.getY() + 1.45 * iconSize);
        Button closeButton = new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 12) : new TextureInfo(CommonPack.UI_CONTROLLS, 11), rightTop);
        closeButton.setSize(UIHelper.getScaledIconSize(GS.isOmega() ? 0.5 : 0.7));
        closeButton.setOnClickListener(() -> {
            close();
            return true;
        });
        // All parts go onto the one popup layer, the same layer close clears.
        ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
        ctx.getLayerManager().getPopupLayer().addPlayable(frame);
        ctx.getLayerManager().getPopupLayer().addPlayable(nameLabel);
        ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);
        ctx.getLayerManager().getPopupLayer().addPlayable(icon);
        ctx.getLayerManager().getPopupLayer().addPlayable(descriptionLabel);
    }

    /**
     * Removes everything on the popup layer, the buttons added too.
     */
    public void close() {
        ctx.getLayerManager().getPopupLayer().clear();
    }

    /**
     * Places the button under the frame; a second one takes the same place.
     */
    public void addButton(Button button) {
        button.setSize(new V2d(iconSize));
        // With iconSize 96 the button is 96 px square and 192 px (Omega) or 216 px below the
        // anchor, centred under it.
        button.setPosition(new V2d(position.getX(), position.getY() - (GS.isOmega() ? 2 : 2.25) * iconSize));
        ctx.getLayerManager().getPopupLayer().addPlayable(button);
    }
}
