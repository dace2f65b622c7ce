/*
 * Shows server-sent information text in a framed tab together with a settings button. The
 * constructor requests the text, show registers for PacketInformations and draws the layout from
 * the last stored text, and onReceivePacket updates the visible label and stores the raw text for
 * the next show. hide unregisters the listener.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.RequestType;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;

public class InfoContent extends TabContent implements PacketListener {
    private final EntityViewListener entityViewListener;
    private TextLabel informationLabel;
    /**
     * Kept unwrapped because the wrap width depends on orientation: 40 characters when vertical
     * and 90 otherwise.
     */
    private String informationText = "";

    public InfoContent(GameContext ctx, EntityViewListener entityViewListener) {
        super(ctx);
        this.entityViewListener = entityViewListener;
        entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_INFORMATION.ordinal()));
    }

    @Override
    public void show(int slotSize, int margin) {
        entityViewListener.registerPacketListener(MMONetwork.PacketInformations.class, this);
        this.slotSize = slotSize;
        this.margin = margin;
        addFrame();
        addCaption(ctx.getNotificationsManager().getString("informations"));
        super.show(slotSize, margin);
        V2d framePosition = this.frame.getSpriteModel().getPosition().toV2d();
        TextInfo textInfo = new TextInfo(TextUtil.wrapText2(informationText, isVertical() ? 40 : 90), (int) (slotSize * 0.2), ClientGS.settings.DEFAULT_FONT_COLOR,
                ClientGS.settings.DEFAULT_FONT);
        int y = (int) (isVertical() ? framePosition.getY() + slotSize * 2.3 : framePosition.getY() + slotSize);
        // FT builds add a second button left of centre and shift the settings button 0.38 of a
        // slot to the right, so the two sit side by side.
        if (GS.isFT()) {
            Button button = new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.FRAMES, 2) :
                    new TextureInfo(CommonPack.CLAN_TABS, 0));
            button.setSize(new V2d((int) (slotSize * (GS.isOmega() ? 0.6 : 0.8))));
            button.setPosition(new V2d(getScreenSize().getX() / 2.0 - slotSize * 0.38, y));
            this.add(button);
        }
        Button button = new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.FRAMES, 2) :
                new TextureInfo(CommonPack.CLAN_TABS, 6));
        button.setSize(new V2d((int) (slotSize * (GS.isOmega() ? 0.6 : 0.8))));
        button.setPosition(new V2d(getScreenSize().getX() / 2.0 +
                (GS.isFT() ? slotSize * 0.38 : 0), y));
        this.add(button);
        // Closes the foreground window before opening the settings window.
        button.setOnClickListener(() -> {
            entityViewListener.closeForeground();
            ctx.getGameListener().openSettingsWindow();
            return true;
        });
        // The label starts 3.5 slots left of centre in landscape or 2 slots in portrait, and 0.4
        // of a slot above the button row.
        add(informationLabel = new TextLabel(ctx, textInfo, new V2d(getScreenSize().getX() / 2.0 -
                (!isVertical() ? 3.5 : 2) * slotSize, (double) y - slotSize * 0.4)));
    }

    @Override
    public void hide() {
        entityViewListener.unregisterPacketListener(this);
        super.hide();
    }

    @Override
    public void onReceivePacket(Object packet) {
        if (packet instanceof MMONetwork.PacketInformations) {
            MMONetwork.PacketInformations packetInformations = (MMONetwork.PacketInformations) packet;
            // The text is wrapped again with the same orientation rule that show uses, so the live
            // update matches a fresh show.
            String text = TextUtil.wrapText2(packetInformations.txt, isVertical() ? 40 : 90);
            informationLabel.setText(text);
            informationText = packetInformations.txt;
        }
    }
}
