/*
 * Builds a modal popup for one friend or clan member on the popup layer. It shows a dimming
 * shadow, a frame, a close button, the character's portrait, a name label, a stats label and a
 * column of action buttons. The constructor does all the work, and clanView chooses between clan
 * actions (rank changes or leaving the clan) and friend actions (messaging, removal after
 * confirmation). Each action button goes through addActionButton, which counts it in buttonsCount
 * and stacks it one icon height below the previous one. The frame is sized and shifted only after
 * the last button is added, because its height depends on that count.
 */
package com.solsadex.game;

import com.belteza.mmo.network.ClanRank;
import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.Conversation;
import com.pelnonor.commons.ConversationListener;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.GAME;
import com.pelnonor.logic.LogicGS;
import com.fenrivo.mmo.common.Sentence;
import com.pelnonor.logic.UnitStateDefinitions;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FriendMemberPopup {
	private GameContext ctx;
	/**
	 * Number of action buttons added so far; only addActionButton increments it, and the end of
	 * the constructor reads it to size the frame.
	 */
	private int buttonsCount;

	/**
	 * stats must hold at least the level (index 0) and character id (index 1); in clan view
	 * indices 2 to 4 are also read, as loyalty, donation and workload, so a shorter list throws
	 * IndexOutOfBoundsException.
	 */
	public FriendMemberPopup(final GameContext ctx_, final EntityViewListener entityViewListener, boolean clanView,
			final String friendName, ArrayList<Integer> stats) {
		this.ctx = ctx_;
		boolean itIsMe = false;
		int iconSize;
		V2d texSize;
		V2d pos;
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		iconSize = UIHelper.getIconSize().getX();
		pos = V2d.div(screenSize, 2);
		RpgPack pack = RpgPack.UI_CONTROLLS;
		int texId = 7;
		if (LogicGS.isAlphaOrOmega()) {
			texId = 11;
		}
		TextureInfo background = new TextureInfo(pack, texId);
		V2d screenSizeV2d = screenSize;
		texSize = V2d.add(screenSizeV2d, 4);
		Icon shadow = new Icon(ctx, background, pos, texSize, false);
		pack = RpgPack.FRAME;
		if (LogicGS.gameType == GAME.OMEGA)
			pack = RpgPack.UNIT_FRAME;
		background = new TextureInfo(pack);
		// The frame is created at the screen centre with no explicit size; its size and vertical
		// position are set at the end, once the button count is known.
		final Icon frame = new Icon(ctx, background, pos , false);
		// The close button sits 2.4 icon sizes from the centre on both axes; with iconSize 100 and
		// centre (400,300) that is (640,540).
		V2d vector=new V2d((int) (pos.getX() + 2.4 * iconSize), (int) (pos.getY() + 2.4 * iconSize));
		if(LogicGS.gameType == GAME.OMEGA){
			vector.add(iconSize/4);
		}
		if(LogicGS.gameType == GAME.OMEGA){
		pack = RpgPack.ARROWS;
		texId = 12;
		background = new TextureInfo(pack, texId);
		}else{
			pack = RpgPack.UI_CONTROLLS;
			texId = 11;
			background = new TextureInfo(pack, texId);
		}
		Button close = new Button(ctx, background,
				vector);
		// The portrait mirrors the close button on the opposite side and starts with an empty
		// NULL-pack texture; it receives the character's texture once the character id is read
		// from stats.
		final Icon characterIcon = new Icon(ctx, new TextureInfo(RpgPack.NULL, 0),
				new V2d((int) (pos.getX() - 2.4 * iconSize), (int) (pos.getY() + 2.4 * iconSize)), false);
		close.setSize(LogicGS.gameType == GAME.OMEGA ? UIHelper.getScaledIconSize(0.5) : UIHelper.getScaledIconSize(0.75));
		characterIcon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.5));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});
		ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
		ctx.getLayerManager().getPopupLayer().addPlayable(frame);
		ctx.getLayerManager().getPopupLayer().addPlayable(close);
		// The portrait is only shown outside alpha/omega, although its texture is still set
		// further down in every case.
		if(!LogicGS.isAlphaOrOmega()){
			ctx.getLayerManager().getPopupLayer().addPlayable(characterIcon);
		}
		
		String playerName = friendName;
		// itIsMe is decided only in clan view, by comparing with the clan's own player name; in
		// friend view it stays false, so the message button is always offered there.
		if (clanView) {
			itIsMe = playerName.equals(entityViewListener.getClan().getPlayerName());
			// The member's rank is appended in parentheses, using the rank name as a key into the
			// localized strings.
			playerName = new StringBuilder(String.valueOf(playerName)).append(" (").
					append(ctx.getNotificationsManager().getString(entityViewListener.getClan().getClanRank(friendName).name())).
					append(")").toString();
		}
		TextInfo ti = new TextInfo(playerName, (int) (iconSize / (LogicGS.isAlphaOrOmega() ? 2.1 : 2.5)),
				LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont());
		ti.setAlign(TextAlign.CENTER);
		TextLabel name = new TextLabel(ctx, ti, new V2d(pos.getX(), (int) (pos.getY() +
				( LogicGS.isAlphaOrOmega() ? 3 : 2.8)* iconSize)));
		ctx.getLayerManager().getPopupLayer().addPlayable(name);
		
		
		ti = new TextInfo("",
				(int) (iconSize / (LogicGS.isAlphaOrOmega() ? 2.7 : 3)),
				LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont());
		ti.setAlign(TextAlign.CENTER);
		TextLabel playerStats = new TextLabel(ctx, ti, new V2d(pos.getX(), (int) (pos.getY() +( LogicGS.isAlphaOrOmega() ? 2.4 : 2.2) * iconSize)));
		ctx.getLayerManager().getPopupLayer().addPlayable(playerStats);
		int level = stats.get(0);
		int characterId = stats.get(1);
		if (clanView) {
			int donation = stats.get(3);
			String donationStr = null;
			// Example of the two branches: a donation of 25000 shows as "25m", while 5000 shows as
			// "5000k"; exactly 10000 takes the "k" branch.
			if (donation > 10000) {
				donationStr = new StringBuilder(String.valueOf(donation / 1000)).append("m").toString();
			} else {
				donationStr = new StringBuilder(String.valueOf(donation)).append("k").toString(); 
			}
			// Clan stats form two lines: level and loyalty (suffixed "d") on the first, donated
			// amount and workload on the second.
			playerStats.setText(new StringBuilder(String.valueOf(ctx.getNotificationsManager().getString("level"))).append(": ").append(level).append(" ").
					append(ctx.getNotificationsManager().getString("loyalty")).append(": ").append(stats.get(2)).append("d\n").
					append(ctx.getNotificationsManager().getString("donated")).append(": ").append(donationStr).append(" ").
					append(ctx.getNotificationsManager().getString("workload")).append(": ").append(stats.get(4)).toString());
		} else {
			playerStats.setText(new StringBuilder(String.valueOf(ctx.getNotificationsManager().getString("level"))).append(": ").append(level).toString());
		}
		// The character's STOP-state texture becomes the portrait, so getEntity must return a view
		// for this character id.
		EntityView view = entityViewListener.getEntity(characterId);
		TextureInfo ti2 = view.getTextureInfo(UnitStateDefinitions.STOP);
		characterIcon.setTexture(ti2);
		int counter = 0;
		if (!itIsMe) {
			// counter is the slot index passed to addActionButton; it starts at 0 and increases
			// with every button added, whichever branch adds it.
			addActionButton(new TextureInfo(SpecificPack.CONTEXT_BUTTONS, 10), ctx.getNotificationsManager().getString("send_message"), counter++,new OnClickListener() {
				@Override
				public boolean onClick() {
					ctx.getGameListener().showTextInput(TextInputType.TEXT, new TextInputListener() {
						@Override
						public void onTextEntered(final String text) {
							// spaces in the recipient name are sent as '+'
							entityViewListener.getClient().sendTCP(new MMONetwork.PacketChatMsg("/msg "
									+ friendName.replaceAll(" ", "\\+") + " " + text));
						}
					}, "");
					return true;
				}
			});
		}
		if (clanView) {
			ClanRank myRank = entityViewListener.getClan().getMyClanRank();
			final ClanRank friendClanRank = entityViewListener.getClan().getClanRank(friendName);
			// Ranks are walked from the last enum constant to the first, so buttons appear in
			// reverse declaration order.
			for (int i = ClanRank.values().length - 1; i >= 0; i--) {
				final ClanRank clanRank = ClanRank.values()[i];
				// A rank gets a button when it differs from the member's current rank and either
				// the viewer outranks both the member and the target rank, or the viewer is
				// looking at their own entry and the rank is REMOVE, which makes leaving the only
				// self action.
				if (clanRank != friendClanRank && (!itIsMe && myRank.isHigher(friendClanRank) && myRank.isHigher(clanRank) || itIsMe && clanRank == ClanRank.REMOVE)) {
					String str = null;
					if (clanRank == ClanRank.REMOVE) {
						str = ctx.getNotificationsManager().getString(clanRank.name());
					} else {
						str = new StringBuilder(String.valueOf(ctx.getNotificationsManager().getString("change_rank"))).
								append(" ").
								append(ctx.getNotificationsManager().getString(clanRank.name())).toString();
					}
					TextureInfo icon = null;
					if (clanRank.equals(ClanRank.REMOVE)) {
						icon = new TextureInfo(SpecificPack.CONTEXT_BUTTONS, 3);
					}
					else {
						// Rank icons are indexed by the rank's value; omega uses its own ranks
						// pack.
						icon = new TextureInfo(LogicGS.gameType == GAME.OMEGA ? OmegaPack.RANKS : SpecificPack.RANKS, clanRank.getVal());
					}
					addActionButton(icon, str, counter++,new OnClickListener() {
						@Override
						public boolean onClick() {
							// Every rank action, REMOVE included, sends the same rank-change
							// packet carrying the rank's value and then closes the popup.
							entityViewListener.getClient().sendTCP(new MMONetwork.PacketClanMemberRankChange(friendName, clanRank.getVal()));
							ctx.getLayerManager().getPopupLayer().clear();
							return true;
						}
					});
				}
			}
		} else {
			addActionButton(new TextureInfo(SpecificPack.CONTEXT_BUTTONS, 3), ctx.getNotificationsManager().getString("REMOVE"), counter++,
					new OnClickListener() {
						@Override
						public boolean onClick() {
							// The popup is cleared first so the confirmation dialog shows alone;
							// the dialog clears the layer again when it ends, whether or not it
							// was accepted.
							ctx.getLayerManager().getPopupLayer().clear();
							ArrayList<Sentence> sentences = new ArrayList<Sentence>();
							sentences.add(new Sentence(false, ctx.getNotificationsManager().getString("remove_player_confirmation")));
							new Conversation(ctx, sentences, new ConversationListener() {
								@Override
								public void onConversationEnd(boolean accepted) {
									if (accepted) {
										entityViewListener.getClient().sendTCP(new MMONetwork.PacketChatMsg("/delfriend " + friendName));
									}
									ctx.getLayerManager().getPopupLayer().clear();
								}
							});
							return true;
						}
					});
		}
		// frame grows with the number of action buttons
		SpriteModel fsm = frame.getSpriteModel();
		// Example: with iconSize 100 and two buttons, the frame is 600 by 400 and vshift is 1, so
		// it spans from one icon below the centre to three above. That covers the buttons at +0.8
		// and -0.2 and the name at about +2.8.
		texSize = new V2d(6 * iconSize, (2 + buttonsCount) * iconSize);
		fsm.setRequestedSize(texSize);
		float vshift = (float) (2 - buttonsCount * 0.5);
		fsm = frame.getSpriteModel();
		vector=new V2d(pos.getX(), pos.getY() + vshift * iconSize);
		fsm.setPosition(vector);
	}

	/**
	 * pos is the slot index; each slot sits one icon size further from the first. With centre y
	 * 300 and iconSize 100, slot 0 is at 380 and slot 1 at 280.
	 */
	private void addActionButton(TextureInfo texture, String str, int pos,
			OnClickListener clickListener) {
		buttonsCount++;
		int iconSize = UIHelper.getIconSize().getX();
		V2d pos_ = V2d.div(ctx.getLayerManager().getScreenSize(), 2);
		// Buttons form a column 2 icon sizes left of the centre (2.2 in alpha/omega), under the
		// portrait.
		V2d vector=new V2d(pos_.getX() - iconSize * (LogicGS.isAlphaOrOmega() ? 2.2 : 2), (int) (pos_.getY() + iconSize * 0.8 - iconSize
				* pos));
		Button button = new Button(ctx, texture, vector);
		button.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
		ctx.getLayerManager().getPopupLayer().addPlayable(button);
		// A null listener leaves the button without a click handler.
		if (clickListener != null) {
			button.setOnClickListener(clickListener);
		}
		if(LogicGS.isAlphaOrOmega()){
			
		}
		TextInfo ti = new TextInfo(str, iconSize / 3, LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont());
		ti.setVCentered(true);
		// With relative positioning, the label is placed 1 icon size (0.6 in alpha/omega) from its
		// button and vertically centred on it.
		V2d vector2=new V2d(iconSize * (LogicGS.isAlphaOrOmega() ? 0.6 : 1), 0);
		TextLabel name = new TextLabel(ctx, ti, vector2);
		name.getSpriteModel().setContainsRelativePositioning(true);
		button.add(name);
	}
}
