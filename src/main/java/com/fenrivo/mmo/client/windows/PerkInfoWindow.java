/*
 * Builds the whole popup in the constructor, and the instance keeps no state. The name,
 * description, picture and toolbox switch are children of the frame, placed by offsets from its
 * centre; the shadow, frame, close and learn buttons go straight onto the popup layer. The
 * caller's availablePerks and enabledPerks lists are changed in place by the learn and switch
 * handlers, so the caller sees the new state in the same objects. A perk counts as learned when
 * its id is in availablePerks.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.panels.PerksContent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.perks.Perk;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * A perk's popup: name, picture and description; for a learned perk a switch showing it in the
 * toolbox (PacketEnablePerk), and while perk points are left a button learning it
 * (PacketLearnPerk; the server checks what it needs). Closing or learning clears the popup layer.
 */
public class PerkInfoWindow {

    public PerkInfoWindow(final GameContext ctx, final Perk perk, final ArrayList<Integer> availablePerks, final ArrayList<Integer> enabledPerks,
                          final ArrayList<Integer> attributes, final EntityViewListener entityViewListener, final int perkPoints,
                          final PerksContent parent) {
        V2d screenSize = ctx.getLayerManager().getScreenSize();
        final int iconSize = UIHelper.getIconSize().getX();
        final V2d position = new V2d(screenSize.getX() / 2, screenSize.getY() / 2 + iconSize / 2);
        // Chooses the picture sheet, whether the switch is built and whether learn is offered.
        final boolean learned = availablePerks.contains(perk.getId());
        Icon shadow = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);
        // The frame is a square 6 icons wide, 384 px with a 64 px icon, so its edges are 3 icons
        // from the centre.
        Icon frame = new Icon(ctx, new TextureInfo(CommonPack.UNIT_FRAME), position, new V2d(iconSize * 6), false);

        // Names over 16 characters use a 0.4-icon font instead of 0.5, which is 25 px instead of
        // 32 px with a 64 px icon; the label sits on the frame's top edge.
        TextLabel name = new TextLabel(ctx, new TextInfo(perk.getName(), (int) (iconSize * (perk.getName().length() > 16 ? 0.4 : 0.5)),
                ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER), new V2d(0, iconSize * 3));
        // The offset given to the label is taken from the frame's centre, as for the other
        // children.
        name.getSpriteModel().setContainsRelativePositioning(true);
        frame.add(name);
        // Wrapped at 32 characters, in a font a third of the icon, slightly above centre.
        TextLabel description = new TextLabel(ctx, new TextInfo(ClientHelper.wrapText(32, perk.getDescription()), iconSize / 3,
                ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT, TextAlign.CENTER), new V2d(0, iconSize * 0.4));
        description.getSpriteModel().setContainsRelativePositioning(true);
        frame.add(description);
        // The picture's frame index is the perk id, taken from the active sheet once the perk is
        // learned; it is 2 icons square, left of centre.
        frame.add(new Icon(ctx, new TextureInfo(learned ? CommonPack.SKILLS_ACTIVE : CommonPack.SKILLS, perk.getId()),
                new V2d(-iconSize * 1.6, iconSize * 1.4), new V2d(iconSize * 2), false));

        if (learned) {
            // Wrapped at 18 characters, with lines at 0.8 spacing, so the text fits to the right
            // of the switch.
            TextInfo enableInfo = new TextInfo(ClientHelper.wrapText(18, ctx.getNotificationsManager().getString("show_in_toolbox")), iconSize / 3,
                    ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT, TextAlign.LEFT);
            enableInfo.setSpaceBetweenLines(0.8f);
            TextLabel enableLabel = new TextLabel(ctx, enableInfo, new V2d(0, iconSize * 1.4));
            enableLabel.getSpriteModel().setContainsRelativePositioning(true);
            frame.add(enableLabel);
            // Frame 0 shows the perk in the toolbox, 2 not.
            final Button enableButton = new Button(ctx, new TextureInfo(CommonPack.UI_ICONS, enabledPerks.contains(perk.getId()) ? 0 : 2),
                    new V2d(iconSize * -0.4, iconSize * 0.9), new V2d(iconSize));
            frame.add(enableButton);
            enableButton.setOnClickListener(() -> {
                // Read at click time, since each click changes the list.
                boolean enabled = enabledPerks.contains(perk.getId());
                // The texture flips before the list does, to the state the click leads to.
                enableButton.setTexture(new TextureInfo(CommonPack.UI_ICONS, enabled ? 2 : 0));
                // The packet carries only the id; the local list is toggled next so the following
                // click reads the new state.
                entityViewListener.sendPacket(new MMONetwork.PacketEnablePerk(perk.getId()));
                if (enabled) {
                    // The cast makes this remove(Object), which drops the id itself rather than
                    // the element at that index.
                    enabledPerks.remove((Integer) perk.getId());
                } else {
                    enabledPerks.add(perk.getId());
                }
                return true;
            });
        }

        // Placed 2.6 icons right of and above centre, just inside the frame's corner, which lies 3
        // icons out.
        Button closeButton = new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 12) : new TextureInfo(CommonPack.UI_CONTROLLS, 11),
                new V2d((int) (position.getX() + 2.6 * iconSize), (int) (position.getY() + 2.6 * iconSize)));
        closeButton.setSize(new V2d((int) (iconSize * 0.6)));
        closeButton.setOnClickListener(() -> {
            // Clears every part of the popup at once, including the shadow and any learn button.
            ctx.getLayerManager().getPopupLayer().clear();
            return true;
        });
        ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
        ctx.getLayerManager().getPopupLayer().addPlayable(frame);
        ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);

        // The button appears only when the player has points left and has not learned the perk.
        if (perkPoints > 0 && !learned) {
            Button learnButton = new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0),
                    new TextInfo(ctx.getNotificationsManager().getString("learn"), iconSize / 3, 0xff000000, ClientGS.settings.DEFAULT_BOLD_FONT));
            // Centred one icon right of and above the middle, 2 icons wide and 0.7 high.
            learnButton.setPosition(new V2d(position.getX() + iconSize, position.getY() + iconSize));
            learnButton.setSize(new V2d(iconSize * 2, iconSize * 0.7));
            ctx.getLayerManager().getPopupLayer().addPlayable(learnButton);
            learnButton.setOnClickListener(() -> {
                // The list changes before the refresh, so the panel shows the perk learned at once.
                availablePerks.add(perk.getId());
                parent.refresh();
                entityViewListener.sendPacket(new MMONetwork.PacketLearnPerk(perk.getId()));
                // Learning also closes the popup, so it is never shown again with a stale learn
                // button.
                ctx.getLayerManager().getPopupLayer().clear();
                return true;
            });
        }
    }
}
