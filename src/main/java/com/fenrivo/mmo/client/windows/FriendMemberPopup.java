/*
 * Builds a modal profile popup for a friend or clan member on the popup layer: a dimmed
 * background, a frame, a close button, the unit's picture (outside Omega), a name line with the
 * clan rank, a stats line, and then a column of action buttons. The constructor does all the work.
 * Each action button goes through addActionButton, which places it by its buttonId and increments
 * buttonsCount. addClanRankButton decides which rank-change or removal buttons appear. The frame
 * is sized last, because its height and centre depend on buttonsCount, and every close or action
 * path clears the whole popup layer.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClanClientInfo;
import com.fenrivo.mmo.client.ClientClanRank;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.Conversation;
import com.fenrivo.mmo.client.ConversationListener;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.TextInputListener;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UnitStateDefinitions;
import com.fenrivo.mmo.client.entities.Unit;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.OnClickListener;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GAME;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.Sentence;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Collections;

public class FriendMemberPopup {

	private final GameContext ctx;
	/**
	 * Number of action buttons added so far; addActionButton increments it and the end of the
	 * constructor reads it to size and place the frame.
	 */
	private int buttonsCount;

	/**
	 * 
	 * @param clanMember
	 *            - false if this is a friend
	 * @param additionalInfo - [level, unitId] and for clan members also [loyalty, donated, workload]
	 * @param colorMatrix - optional color matrix for the shown unit
	 */
	public FriendMemberPopup(final GameContext ctx, final EntityViewListener entityViewListener, boolean clanMember, final String name, ArrayList<Integer> additionalInfo, ClanClientInfo clientClanInfo, float[] colorMatrix) {
		this.ctx = ctx;
		/* screen size */
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		V2d centreScreen = V2d.div(screenSize, 2);

		int iconSize = UIHelper.getIconSize().getX();

		// BACKGROUND
		final Icon background = new Icon(ctx,
				new TextureInfo(CommonPack.UI_CONTROLLS, GS.isOmega() ? 11 : 7), centreScreen,
				V2d.add(screenSize, 4), false);
		// FRAME
		final CommonPack packType = GS.gameType == GAME.OMEGA ? CommonPack.UNIT_FRAME : CommonPack.FRAME;
		final Icon frame = new Icon(ctx, new TextureInfo(packType), centreScreen, false);
		
		// The close button sits 2.4 icons from the centre on both axes; in Omega it is moved a
		// further quarter icon (integer division of iconSize by 4).
		V2d closeButtonPos = new V2d((int) (centreScreen.getX() + iconSize * 2.4),
				(int) (centreScreen.getY() + iconSize * 2.4));
		if (GS.gameType == GAME.OMEGA)
			closeButtonPos.add(iconSize / 4);
		
		final Button closeButton = new Button(ctx, 
				GS.gameType == GAME.OMEGA ? new TextureInfo(CommonPack.ARROWS, 12) : 
					new TextureInfo(CommonPack.UI_CONTROLLS, 11), closeButtonPos);

		// additionalInfo needs at least two entries, and five for clan members because indexes 2
		// to 4 are read below; fewer throws IndexOutOfBoundsException.
		final int lvl = additionalInfo.get(0);
		final int unitId = additionalInfo.get(1);
		
		closeButton.setSize(GS.gameType == GAME.OMEGA ? UIHelper.getScaledIconSize(0.5) : UIHelper.getScaledIconSize(0.75));
		
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// Clearing the popup layer removes every playable added here, which is how the
				// popup closes.
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});

		ctx.getLayerManager().getPopupLayer().addPlayable(background);
		ctx.getLayerManager().getPopupLayer().addPlayable(frame);
		ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);

		if (!GS.isOmega()) {
			// UNIT
			EntityView ev = entityViewListener.getEntity(unitId);
			if (ev != null) {
				// With a colour matrix, a new Unit is created from the view and tinted, so the
				// matrix goes on that new object rather than on the one getEntity returned; the
				// view must be a Unit or the cast fails.
				if (colorMatrix != null) {
					Unit newEv = (Unit) ev.create();
					newEv.setColorMatrix(colorMatrix);
					ev = newEv;
				}
				TextureInfo objectTexture = ev.getTextureInfo(UnitStateDefinitions.STOP);
				
				// The pack of the STOP-state texture is loaded before the icon that draws it is
				// built.
				ctx.getGameListener().loadEntityPack(ev, objectTexture.getPack());
				final Icon unitImage = new Icon(ctx, objectTexture, new V2d((int) (centreScreen.getX() - iconSize * 2.4),
						(int) (centreScreen.getY() + iconSize * 2.4)), false);

				unitImage.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.5));
				ctx.getLayerManager().getPopupLayer().addPlayable(unitImage);
			}
		}
				
		// isSelf is only worked out for clan members, so a friend popup always offers the message
		// button.
		boolean isSelf = false;
		String dispName = name;
		if(clanMember){
			isSelf = name.equals(entityViewListener.getHero().getUId());
			int rankId = clientClanInfo.getClanRank(name);
			// getClanRank gives -1 for a name with no rank; in that case, or when the settings
			// entry is null, the plain name is shown.
			if(rankId != -1){
				ClientClanRank clientClanRank = ClientGS.settings.CLAN_RANKS.get(rankId);
				if(clientClanRank != null){
					dispName = name + " ("+ctx.getNotificationsManager().getString(clientClanRank.getName().toUpperCase())+")";
				}
			}
		}
		
		// NAME
		final TextInfo nameInfo = new TextInfo(dispName, (int) (iconSize / 2.5),
				ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT);
		nameInfo.setAlign(TextAlign.CENTER);
		final TextLabel nameText = new TextLabel(ctx, nameInfo, new V2d(centreScreen.getX(),
				(int) (centreScreen.getY() + iconSize * 2.7)));

		ctx.getLayerManager().getPopupLayer().addPlayable(nameText);

		// LEVEL
		final TextInfo lvlInfo = new TextInfo("", iconSize / 3, ClientGS.settings.DEFAULT_FONT_COLOR,
				ClientGS.settings.DEFAULT_FONT);
		lvlInfo.setAlign(TextAlign.CENTER);
		final TextLabel lvlText = new TextLabel(ctx, lvlInfo,
				new V2d(centreScreen.getX(), (int) (centreScreen.getY() + iconSize * 2.2)));
		ctx.getLayerManager().getPopupLayer().addPlayable(lvlText);

		if(clanMember){
			int donated =  additionalInfo.get(3);
			// Integer division abbreviates large sums: 25000 gives "25m" and 10999 gives "10m",
			// while 10000 is not above the limit and gives "10000k".
			String donatedAbbr = donated > 10000 ? (donated / 1000) + "m" : donated + "k";
			lvlText.setText(ctx.getNotificationsManager().getString("level") + ": " + lvl
					+" "+ctx.getNotificationsManager().getString("loyalty")
					+": "+additionalInfo.get(2)+"d"
					+"\n"+ctx.getNotificationsManager().getString("donated")+": "+donatedAbbr+" "+ctx.getNotificationsManager().getString("workload")
					+": "+additionalInfo.get(4));
		}
		else {
			lvlText.setText(ctx.getNotificationsManager().getString("level") + ": " + lvl);
		}
		
		int buttonId = 0;
		
		if(!isSelf){		
			// MESSAGE			
			addActionButton(new TextureInfo(CommonPack.CONTEXT_BUTTONS, 10), ctx.getNotificationsManager().getString("send_message"), buttonId++, new OnClickListener() {
				
				@Override
				public boolean onClick() {
					ctx.getLayerManager().getPopupLayer().clear();
					ctx.getGameListener().showTextInput(TextInputType.TEXT, new TextInputListener() {
						
						@Override
						public void onTextEntered(String text) {
							// Spaces in the name become '+' (the replacement "\\+" yields a
							// literal plus), so the name stays a single token of the /msg command
							// and the entered text follows after one space.
							entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/msg "+name.replaceAll(" ", "\\+")+" "+text));
						}
					}, "", "");
					return true;
				}
			});
		}
		if(clanMember){
			// Rank buttons appear only when both the hero and the shown member hold a rank.
			int rankId = clientClanInfo.getClanRank(entityViewListener.getHero().getUId());
			if(rankId != -1 && clientClanInfo.getClanRank(name) != -1){
				ClientClanRank selfRank = ClientGS.settings.CLAN_RANKS.get(rankId);
				ClientClanRank playerRank = ClientGS.settings.CLAN_RANKS.get(clientClanInfo.getClanRank(name));
					
				// A copy is sorted so CLAN_RANKS keeps its own order, which matters because
				// addClanRankButton uses the index in CLAN_RANKS as the rank id and texture index;
				// ClientClanRank must be Comparable for this sort.
				ArrayList<ClientClanRank> valuesCopy = new ArrayList<ClientClanRank>(ClientGS.settings.CLAN_RANKS);
				Collections.sort(valuesCopy);
				for (ClientClanRank rank : valuesCopy) {
					if(playerRank.equals(rank))
						continue;
					// buttonId advances only when a button was really added, so the column has no
					// gaps.
					if(addClanRankButton(rank, selfRank, playerRank, isSelf, name, entityViewListener, buttonId))
						buttonId++;
					
				}
				// A null rank requests the removal button, placed after all rank buttons; for the
				// hero's own entry it removes the hero.
				addClanRankButton(null, selfRank, playerRank, isSelf, name, entityViewListener, buttonId);
			}
		}
		else {
			addActionButton(new TextureInfo(CommonPack.CONTEXT_BUTTONS, 3), ctx.getNotificationsManager().getString("REMOVE"), buttonId, new OnClickListener() {
				
				@Override
				public boolean onClick() {
					ctx.getLayerManager().getPopupLayer().clear();
					
					ArrayList<Sentence> sentences = new ArrayList<Sentence>();
					sentences.add(new Sentence(false, ctx.getNotificationsManager().getString("remove_player_confirmation")));
					
					
					// Removal needs a confirmation conversation; on success the /delfriend chat
					// command is sent, and the layer is cleared either way.
					new Conversation(ctx, sentences, new ConversationListener() {
						
						@Override
						public void onConversationEnd(boolean success) {
							if(success)
								entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/delfriend "+name));
							ctx.getLayerManager().getPopupLayer().clear();
						}
					});
					return true;
				}
			});
		}
		
		// The frame is six icons wide and buttonsCount + 2 icons tall, and its centre shifts half
		// an icon per button: with iconSize 100 and two buttons it is 600 by 400 at centre y +
		// 100, while the buttons sit at offsets 80 and -20.
		frame.getSpriteModel().setRequestedSize(new V2d(iconSize * 6, iconSize * (buttonsCount + 2)));
		
		frame.getSpriteModel().setPosition(
				new V2d(centreScreen.getX(), centreScreen.getY() + (float) (2 - 0.5d * buttonsCount) * iconSize));
	}

	/**
	 * Adds either a change-to-this-rank button or, when clientClanRank is null, the removal
	 * button, and returns whether a button was added so the caller knows to advance buttonId.
	 */
	private boolean addClanRankButton(final ClientClanRank clientClanRank, ClientClanRank selfRank, ClientClanRank playerRank, boolean isSelf, final String name, final EntityViewListener entityViewListener, int buttonId) {
		// && binds tighter than ||, so this reads (null rank and (self or outranking the player))
		// or (not self, outranking the player and outranking the offered rank). Example: self
		// priority 5 and player 3 show an offered rank of 4 but not one of 6. When the null-rank
		// half fails, the hero is not self and does not outrank the player, so evaluation stops
		// before clientClanRank.getPriority().
		if(clientClanRank == null && (isSelf || selfRank.getPriority() > playerRank.getPriority())
			|| !isSelf && selfRank.getPriority() > playerRank.getPriority() && selfRank.getPriority() > clientClanRank.getPriority()){
			// For the removal entry, indexOf(null) gives -1 unless the list holds a null, and that
			// value is what the removal packet sends as the new rank.
			final int rankId = ClientGS.settings.CLAN_RANKS.indexOf(clientClanRank);
			addActionButton(clientClanRank == null ? new TextureInfo(CommonPack.CONTEXT_BUTTONS, 3) : new TextureInfo(CommonPack.RANKS, rankId), clientClanRank == null ? ctx.getNotificationsManager().getString("REMOVE") :
									ctx.getNotificationsManager().getString("change_rank") + " "+ctx.getNotificationsManager().getString(clientClanRank.getName().toUpperCase()), buttonId, new OnClickListener() {
										
										@Override
										public boolean onClick() {
											ctx.getLayerManager().getPopupLayer().clear();
											// Removal waits for confirmation, while a rank change
											// is sent at once.
											if(clientClanRank == null){
												
												ArrayList<Sentence> sentences = new ArrayList<Sentence>();
												sentences.add(new Sentence(false, ctx.getNotificationsManager().getString("remove_player_confirmation")));
												
												
												new Conversation(ctx, sentences, new ConversationListener() {
													
													@Override
													public void onConversationEnd(boolean success) {
														if(success)
															entityViewListener.sendPacket(new MMONetwork.PacketClanMemberRankChange(name, rankId));
														ctx.getLayerManager().getPopupLayer().clear();
													}
												});
												
											}
											else {
												entityViewListener.sendPacket(new MMONetwork.PacketClanMemberRankChange(name, rankId));
											}
											return true;
										}
									});
			return true;
		}
		return false;
	}

	/**
	 * Places a button in a column left of centre at y = centre + 0.8·iconSize − buttonId·iconSize,
	 * so with iconSize 100, ids 0 and 2 land at +80 and −120. The position comes from buttonId,
	 * not buttonsCount, so callers must pass consecutive ids.
	 */
	private void addActionButton(TextureInfo textureInfo, String text, int buttonId, OnClickListener onClick) {
		buttonsCount++;
		int iconSize = UIHelper.getIconSize().getX();
		V2d centreScreen = V2d.div(ctx.getLayerManager().getScreenSize(), 2);
		
		Button messageButton = new Button(ctx, textureInfo,
				new V2d(centreScreen.getX() - iconSize * (GS.isOmega() ? 2.2 : 2), (int) (centreScreen.getY()
						+ iconSize * .8 - iconSize * buttonId)));
		
		messageButton.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
		
		ctx.getLayerManager().getPopupLayer().addPlayable(messageButton);
				
		// A null listener leaves the button with no click handling.
		if(onClick != null)
			messageButton.setOnClickListener(onClick);		
		
		// CAPTION			
		TextInfo addMessageInfo = new TextInfo(
						text, 
						iconSize / 3, 
						ClientGS.settings.DEFAULT_FONT_COLOR, 
						ClientGS.settings.DEFAULT_FONT);
		
		addMessageInfo.setVCentered(true);
		
		// Because of setContainsRelativePositioning, the caption is placed relative to its button,
		// one icon to its right (0.6 in Omega) and vertically centred.
		TextLabel addMessageText = new TextLabel(
				ctx, 
				addMessageInfo, 
																new V2d(iconSize * (GS.isOmega() ? 0.6 : 1.0), 0));				
		
		addMessageText.getSpriteModel().setContainsRelativePositioning(true);
		
		messageButton.add(addMessageText);
	}

}
