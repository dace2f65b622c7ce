/*
 * Shows a paged grid of player names, as friends, clan allies or clan members depending on
 * viewType, with one icon button per name inside a framed tab. Name lists for friends and allies
 * come from the server as PacketFriends and PacketClanAllies. onReceivePacket replaces the list
 * and redraws it. The clan members list is rebuilt from the clan on every show. Clicking a name
 * either asks a DUKE to confirm ending an alliance, or requests that player's stats. The
 * PacketPlayerStats reply then opens a popup for the name kept in currentPlayer. The page and
 * pagesCount fields shared with PageTabContent decide which slice is drawn and which arrow buttons
 * appear.
 */
package com.solsadex.game.model.ui.impl;

import com.belteza.mmo.network.ClanRank;
import com.belteza.mmo.network.MMONetwork.PacketChatMsg;
import com.belteza.mmo.network.MMONetwork.PacketClanAllies;
import com.belteza.mmo.network.MMONetwork.PacketFriends;
import com.belteza.mmo.network.MMONetwork.PacketGetPlayerStats;
import com.belteza.mmo.network.MMONetwork.PacketPlayerStats;
import com.belteza.mmo.network.MMONetwork.PacketRequestInfo;
import com.belteza.mmo.network.RequestType;
import com.pelnonor.commons.Conversation;
import com.pelnonor.commons.ConversationListener;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.LogicGS;
import com.fenrivo.mmo.common.Sentence;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.FriendMemberPopup;
import com.solsadex.game.GameContext;
import com.solsadex.game.PacketListener;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FriendsContent extends PageTabContent implements
		PacketListener {

	/**
	 * The names currently displayed. Packets replace this list wholesale, and in the clan members
	 * view show replaces it with a filtered copy.
	 */
	protected ArrayList<String> friends = new ArrayList<String>();
	private EntityViewListener entityViewListener;
	protected ViewType viewType;
	/**
	 * The name of the last clicked entry. While it is empty, incoming stats packets open no popup.
	 */
	private String currentPlayer = "";

	public FriendsContent(GameContext ctx,
			EntityViewListener entityViewListener, ViewType viewType) {
		// The first button is passed as PageTabContent's next button and the second as its
		// previous button.
		super(
				ctx,
				new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(
						RpgPack.ARROWS, 1) : new TextureInfo(
						RpgPack.UI_CONTROLLS, 4)),
				new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(
						RpgPack.ARROWS, 3) : new TextureInfo(
						RpgPack.UI_CONTROLLS, 5)));
		this.viewType = viewType;
		this.entityViewListener = entityViewListener;
		this.entityViewListener
				.registerPacketListener(PacketFriends.class, this);
		this.entityViewListener.registerPacketListener(PacketClanAllies.class,
				this);
		// Only the friends view asks the server at construction. The allies list is shown only
		// once a PacketClanAllies arrives.
		if (viewType == ViewType.FRIENDS) {
			entityViewListener.getClient().sendTCP(
					new PacketRequestInfo(RequestType.GET_FRIENDS.ordinal()));
		}

	}
	
	public void refresh(ViewType viewType) {
		// Resetting to the first page keeps a page index from the previous view from pointing past
		// the end of the new list.
		page = 0;
		this.viewType = viewType;
		refresh();
		updatePageButtons();
	}

	@Override
	public void hide() {
		super.hide();
		// The stats listener is dropped here too. show registers it again once a non-empty view is
		// drawn.
		this.entityViewListener.unregisterPacketListener(PacketPlayerStats.class);
		this.entityViewListener.unregisterPacketListener(PacketFriends.class);
		this.entityViewListener.unregisterPacketListener(PacketClanAllies.class);
	}

	@Override
	public boolean onReceivePacket(Object object) {
		if (object instanceof PacketPlayerStats) {
			PacketPlayerStats packet = (PacketPlayerStats) object;
			if (!currentPlayer.equals("")) {
				// The third argument is true only when the clan members view is open.
				new FriendMemberPopup(ctx, entityViewListener,
						viewType == ViewType.CLAN_MEMBERS, currentPlayer,
						packet.stats);
			}
		} else if (object instanceof PacketFriends) {
			// A list for a view that is not active is ignored, so a late friends reply cannot
			// overwrite the allies grid.
			if (viewType == ViewType.FRIENDS) {
				PacketFriends packet = (PacketFriends) object;
				friends = LogicGS.getPacketArray(packet.friends);
				refresh();
				updatePageButtons();
			}
		} else if (object instanceof PacketClanAllies) {
			if (viewType == ViewType.CLAN_ALLIES) {
				PacketClanAllies packet = (PacketClanAllies) object;
				friends = LogicGS.getPacketArray(packet.allies);
				refresh();
				updatePageButtons();
			}
		}
		return false;
	}

	@Override
	public void show(final int slotSize, final int margin) {
		// Registers again because hide removed these listeners.
		entityViewListener.registerPacketListener(PacketFriends.class, this);
		entityViewListener.registerPacketListener(PacketClanAllies.class, this);
		this.slotSize = slotSize;
		this.margin = margin;
		addFrame();
		addCaption(ctx.getNotificationsManager().getString("friends"));
		super.show(slotSize, margin);
		// Other view types, and a friends view with no names, draw only the frame, caption and
		// arrows, and do not listen for stats. An empty allies list still goes on.
		if (!(viewType == ViewType.FRIENDS || viewType == ViewType.CLAN_ALLIES || viewType == ViewType.CLAN_MEMBERS)
				|| (viewType == ViewType.FRIENDS && friends.size() == 0)) {
			return;
		}

		entityViewListener
				.registerPacketListener(PacketPlayerStats.class, this);

		if (viewType == ViewType.CLAN_MEMBERS) {
			if (entityViewListener.getClan().members != null) {
				@SuppressWarnings("unchecked")
				ArrayList<String> members = entityViewListener.getClan().members;
				// Copies the clan's list, without members ranked REMOVE, so the page keeps its own
				// snapshot.
				friends = new ArrayList<String>();
				for (String member : members) {
					if (!entityViewListener.getClan().getClanRank(member).equals(ClanRank.REMOVE)) {
						friends.add(member);
					}
				}
			} else {
				friends = new ArrayList<String>();
			}
		}

		int startX = slotSize;
		int x = 0;
		// Allies and members start on row 1, which gives them one row fewer per page. Vertical
		// gives 8×2 = 16 slots for friends and 7×2 = 14 for the others. Horizontal gives 15 and
		// 12.
		int y = viewType == ViewType.FRIENDS ? 0 : 1;
		int allowedY = isVertical() ? 8 : 5;
		int allowedX = isVertical() ? 2 : 3;
		int slotsPerPages = (allowedY - y) * allowedX;
		// pagesCount holds the index of the last page. For example, 20 friends at 15 per page
		// gives ceil(1.33) − 1 = 1, so pages 0 and 1. An empty list gives −1.
		pagesCount = (int) (Math.ceil((float) friends.size()
				/ slotsPerPages) - 1);
		// If the list shrank below the current page, that page is clamped to the last one, or to 0
		// when the list is empty.
		if (page > pagesCount) {
			page = Math.max(0, pagesCount);
		}

		updatePageButtons();

		V2d framePos = this.frame.getSpriteModel().getPosition();

		// The two arrows sit mirrored left and right of the frame centre at the same height.
		nextButton
				.setPosition(new V2d((int) (framePos.getX() + startX
						* (isVertical() ? 2.2 : 3.6)), framePos.getY()
						+ startX
						* (isVertical() ? 2.9 : 1.6)));
		prevButton
				.setPosition(new V2d(
						(int) (framePos.getX() - startX
								* (isVertical() ? 2.2 : 3.6)), framePos.getY()
								+ startX
								* (isVertical() ? 2.9 : 1.6)));
		prevButton.setSize(new V2d(slotSize / 2));
		nextButton.setSize(new V2d(slotSize / 2));

		// Starts at the first index of the current page. It stops at the list end or when the grid
		// fills.
		for (int i = (page * slotsPerPages); i < friends.size(); i++) {
			int startY;
			if (isVertical()) {
				startX = (int) (framePos.getX() - slotSize * 2.1 + x
						* (slotSize * 2.2));
				startY = (int) (framePos.getY() + slotSize * 2.3 - (y * slotSize * 0.7));
			} else {
				// In horizontal layout, columns start 3.5 slots left of the frame and are 2.6
				// slots apart. Each row moves y by −0.7 slot.
				startX = (int) (framePos.getX() - slotSize * 3.5 + x
						* (slotSize * 2.6));
				startY = (int) (framePos.getY() + slotSize * 1.1 - (y * slotSize * 0.7));
			}

			TextureInfo tInfo = null;

			if (viewType == ViewType.FRIENDS
					|| viewType == ViewType.CLAN_ALLIES) {
				tInfo = new TextureInfo(RpgPack.LIST_ICONS,
						viewType == ViewType.FRIENDS ? 0 : 1);
			} else {

				ClanRank rank = entityViewListener.getClan().getClanRank(
						friends.get(i));

				// The continue also skips the x/y advance below, so a removed member leaves no
				// empty slot.
				if (rank.equals(ClanRank.REMOVE)) {
					continue;
				}

				// The rank's value selects the frame inside the ranks texture.
				tInfo = new TextureInfo(LogicGS.isAlphaOrOmega() ? OmegaPack.RANKS : SpecificPack.RANKS, rank.getVal());

			}

			Button button = new Button(ctx, tInfo, new V2d(startX, startY));

			// The font size is slotSize / 3.4, for example 20 for a slot size of 68.
			TextInfo textInfo = new TextInfo(friends.get(i),
					(int) (slotSize / (LogicGS.isAlphaOrOmega() ? 3.4 : 3.4)),
					LogicGS.getDefaultFontColor(),
					LogicGS.getDefaultFont());
			textInfo.setVCentered(true);
			TextLabel txt = new TextLabel(ctx, textInfo,
					new V2d(slotSize / 3.5, 0));
			txt.getSpriteModel().setContainsRelativePositioning(true);
			button.add(txt);

			// A final copy is needed so the click listener can capture the name.
			final String friendName = friends.get(i);

			button.setOnClickListener(new OnClickListener() {

				@Override
				public boolean onClick() {
					if (viewType == ViewType.CLAN_ALLIES) {
						// In the allies view, only a DUKE gets the confirmation dialog. For other
						// ranks the click does nothing but still counts as handled.
						if (entityViewListener.getClan().getMyClanRank() == ClanRank.DUKE) {
							ArrayList<Sentence> sentences = new ArrayList<Sentence>();
							sentences.add(new Sentence(
									false,
									ctx.getNotificationsManager().getString(
											"remove_alliance_confirmation")));
							new Conversation(ctx, sentences,
									new ConversationListener() {
										@Override
										public void onConversationEnd(
												boolean line) {
											if (line) {
												// On confirmation this sends the chat command
												// "/ally" followed by the name. The popup layer is
												// cleared whichever answer was chosen.
												entityViewListener.getClient()
														.sendTCP(
																new PacketChatMsg(
																		"/ally "
																				+ friendName));
											}
											ctx.getLayerManager()
													.getPopupLayer().clear();
										}
									});
						}
					} else {
						// The name is stored before the request so the stats reply can be matched
						// to it.
						currentPlayer = friendName;
						entityViewListener.getClient().sendTCP(
								new PacketGetPlayerStats(friendName));
					}
					return true;
				}
			});
			button.getSpriteModel().setRequestedSize(
					new V2d((int) (slotSize * 0.5)));
			add(button);

			x++;
			// When a row fills, wrap to the first column of the next row.
			if (x == allowedX) {
				x = 0;
				y += 1;
			}

			// Once every row is used the page is full, and the remaining names belong to later
			// pages.
			if (y == allowedY) {
				return;
			}
		}
	}
}
