package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.panels.PageTabContent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * Paged grid of the pet skins the player may choose. Clicking one asks for its description
 * (PacketGetInfoV2 with the negated id); the Scenario then shows it with a button to take it.
 * refresh lays the window out for the current screen.
 */
public class PetSkinChooseWindow extends PageTabContent implements Window {
    private final GameContext ctx;
    private final UIWindowListener uiWindowListener;
    private final ArrayList<Integer> availableSkinIds;
    private final EntityViewListener entityViewListener;
    private boolean opened = false;

    public PetSkinChooseWindow(GameContext ctx, UIWindowListener uiWindowListener, ArrayList<Integer> availableSkinIds,
                               EntityViewListener entityViewListener) {
        super(ctx, new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 1) : new TextureInfo(CommonPack.UI_CONTROLLS, 4)),
                new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 3) : new TextureInfo(CommonPack.UI_CONTROLLS, 5)));
        this.ctx = ctx;
        this.uiWindowListener = uiWindowListener;
        this.availableSkinIds = availableSkinIds;
        this.entityViewListener = entityViewListener;
    }

    @Override
    public void close() {
        hide();
        uiWindowListener.onWindowClosed();
    }

    @Override
    public void show(int slotSize, int margin) {
        // The window counts as opened once, on its first show.
        if (!opened) {
            opened = true;
            uiWindowListener.onWindowOpened();
        }
        // The given sizes give way to the icon size and no margin.
        this.slotSize = UIHelper.getIconSize().getX();
        this.margin = 0;
        V2d screenSize = ctx.getLayerManager().getScreenSize();
        V2d center = V2d.div(screenSize, 2);
        boolean vertical = screenSize.getX() < screenSize.getY();
        frame = new Icon(ctx, GS.isOmega() ? new TextureInfo(CommonPack.UI_CONTROLLS, 11) : new TextureInfo(CommonPack.BACKPACK),
                center, V2d.add(screenSize, 4), false);
        add(frame);
        // Omega uses a doubled cell for the spacing and the page buttons.
        int iconSize = UIHelper.getIconSize().getX() * (GS.isOmega() ? 2 : 1);
        super.show(this.slotSize, this.margin);

        int visibleCount = vertical ? 42 : 32;
        // The last page index: 33 skins in landscape give 1, none give -1.
        pagesCount = (int) (Math.ceil(availableSkinIds.size() / (float) visibleCount) - 1f);
        updatePageButtons();
        double buttonX = vertical ? iconSize : 2.5 * iconSize;
        nextButton.setPosition(new V2d(screenSize.getX() - buttonX, screenSize.getY() - iconSize / 2));
        prevButton.setPosition(new V2d(buttonX, screenSize.getY() - iconSize / 2));
        prevButton.setSize(new V2d(iconSize / 2));
        nextButton.setSize(new V2d(iconSize / 2));

        int row = 0;
        int col = 0;
        for (int i = page * visibleCount; i < availableSkinIds.size() && i < (page + 1) * visibleCount; i++) {
            final int skinId = availableSkinIds.get(i);
            V2d pos;
            Button skinButton;
            Icon skin = new Icon(ctx, ctx.getEntityViewMaker().getTexture(skinId), ConstantV2d.V0, false);
            if (GS.isOmega()) {
                // Rows of 3 cells in portrait and 5 in landscape.
                if (col == (vertical ? 3 : 5)) {
                    row++;
                    col = 0;
                }
                pos = new V2d(center.getX() - (vertical ? 1.04 : 2.07) * iconSize + 1.04d * iconSize * col,
                        (int) (screenSize.getY() - iconSize * 0.8 - 1.04d * iconSize * row));
                skinButton = new Button(ctx, new TextureInfo(CommonPack.FRAMES), pos);
                skinButton.setSize(UIHelper.getScaledIconSize(2d));
                skin.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(3d));
            } else {
                // Rows of 6 in portrait and 8 in landscape.
                if (col == (vertical ? 6 : 8)) {
                    row++;
                    col = 0;
                }
                pos = new V2d(center.getX() - (vertical ? 2.5 : 3.5) * iconSize + iconSize * col,
                        (int) (screenSize.getY() - iconSize * 1.5 - iconSize * row));
                skinButton = new Button(ctx, new TextureInfo(CommonPack.ITEM_FRAME), pos);
                skinButton.setSize(UIHelper.getScaledIconSize(1d));
                skin.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1d));
            }
            skinButton.add(skin);
            add(skinButton);
            skinButton.setOnClickListener(() -> {
                entityViewListener.sendPacket(new MMONetwork.PacketGetInfoV2(-skinId));
                return true;
            });
            col++;
        }
    }
}
