/*
 * Shows a server-supplied information text in a framed tab. The constructor registers for
 * PacketInformations and sends the request at once. The reply updates the label and caches the
 * text, so the next show builds the label with it.
 */
package com.solsadex.game.model.ui.impl;

import com.belteza.mmo.network.MMONetwork.PacketInformations;
import com.belteza.mmo.network.MMONetwork.PacketRequestInfo;
import com.belteza.mmo.network.RequestType;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.PacketListener;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;

public class InfoContent extends TabContent implements PacketListener {

	private TextLabel informationsLabel;
	private EntityViewListener entityViewListener;
	/**
	 * Stays empty until the first reply, so a show before then draws an empty label.
	 */
	private String informationsTxt = "";

	public InfoContent(GameContext ctx,
			EntityViewListener entityViewListener) {
		super(ctx);
		this.entityViewListener = entityViewListener;
		this.entityViewListener.registerPacketListener(PacketInformations.class, this);
		entityViewListener.getClient().sendTCP(
				new PacketRequestInfo(RequestType.GET_INFORMATIONS
						.ordinal()));
	}

	@Override
	public void show(final int slotSize, final int margin) {
		this.slotSize = slotSize;
		this.margin = margin;
		addFrame();
		addCaption(this.ctx.getNotificationsManager().getString("informations"));
		super.show(slotSize, margin);
		V2d framePos = this.frame.getSpriteModel().getPosition();
		
		TextInfo ti = new TextInfo(informationsTxt, (int)(slotSize * 0.2), LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont());
		// The label sits 2.5 slots from the frame's y in vertical layout and 1.5 slots in
		// horizontal. Its x is half the screen width minus two slots, for example 400 − 200 for a
		// width of 800 and a slot size of 100.
		int ypos = (int) (isVertical() ? framePos.getY() + 2.5 * slotSize
				: framePos.getY() + 1.5 * slotSize);
		informationsLabel = new TextLabel(ctx, ti, new V2d(getScreenSize()
				.getX() / 2 - 2 * slotSize, ypos));
		add(informationsLabel);
	}

	@Override
	public boolean onReceivePacket(final Object object) {
		final PacketInformations packet = (PacketInformations) object;
		informationsLabel.setText(packet.txt);
		// Caching the text lets a later show rebuild the label with the latest text.
		informationsTxt = packet.txt;
		return true;
	}

}
