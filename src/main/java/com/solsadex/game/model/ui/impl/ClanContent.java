/*
 * Builds the clan panel on top of the friends list. When the player has a clan, it lays out four
 * tabs for members, info, buildings and allies, then adds either a building grid or an info page
 * with gold, message and announcement controls, depending on the current view type; without a clan
 * it shows only a create button. show registers the panel for four clan packet types and hide
 * unregisters them, and packets arriving in between reach onReceivePacket, which updates the gold
 * counter, caption, member list or announcement. Tab clicks call refresh with another view type,
 * and two of them also send a request. Clan creation chains two text prompts before sending one
 * create packet.
 */
package com.solsadex.game.model.ui.impl;

import com.belteza.mmo.network.ClanRank;
import com.belteza.mmo.network.MMONetwork.PacketChatMsg;
import com.belteza.mmo.network.MMONetwork.PacketClanCreate;
import com.belteza.mmo.network.MMONetwork.PacketClanFullName;
import com.belteza.mmo.network.MMONetwork.PacketClanGold;
import com.belteza.mmo.network.MMONetwork.PacketClanGoldAdd;
import com.belteza.mmo.network.MMONetwork.PacketClanMembers;
import com.belteza.mmo.network.MMONetwork.PacketInformations;
import com.belteza.mmo.network.MMONetwork.PacketNewClanBuildingInfo;
import com.belteza.mmo.network.MMONetwork.PacketRequestInfo;
import com.belteza.mmo.network.RequestType;
import com.pelnonor.commons.GoldCounter;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.LogicHelper;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.TextInputListener;
import com.solsadex.game.TextInputType;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class ClanContent extends FriendsContent {

	private TextLabel announcementLabel;
	private GoldCounter clanGold;
	/**
	 * Grid cursor for addBuildButton. It is reset to zero before each building layout so a new
	 * layout starts at the top-left cell.
	 */
	private int						column	= 0;
	private int						row		= 0;
	/**
	 * Holds tabs in creation order, because show attaches the listeners by index 0 to 3.
	 */
	private ArrayList<Button>		tabButtons = new ArrayList<Button>();
	/**
	 * Last wrapped announcement, kept so that the label recreated on each info view starts with
	 * it. It stays empty until the player enters text or a PacketInformations arrives.
	 */
	private String announcementTxt ="";
	private EntityViewListener entityViewListener;

	/**
	 * CLAN_MEMBERS is passed to the superclass as the starting view type.
	 */
	public ClanContent(GameContext ctx, EntityViewListener viewListener) {
		super(ctx, viewListener, ViewType.CLAN_MEMBERS);
		this.entityViewListener = viewListener;
	}

	@Override
	public void hide() {
		// Unregisters exactly the four packet classes that show registers.
		super.hide();
		entityViewListener.unregisterPacketListener(PacketClanGold.class);
		entityViewListener.unregisterPacketListener(PacketClanMembers.class);
		entityViewListener.unregisterPacketListener(PacketClanFullName.class);
		entityViewListener.unregisterPacketListener(PacketInformations.class);
	}
	
	@Override
	public void show(final int slotSize, final int margin) {
		// The packet handlers null-check clanGold and announcementLabel, because those exist only
		// after an info view has been built.
		entityViewListener.registerPacketListener(PacketClanGold.class, this);
		entityViewListener.registerPacketListener(PacketClanMembers.class, this);
		entityViewListener.registerPacketListener(PacketClanFullName.class, this);
		entityViewListener.registerPacketListener(PacketInformations.class, this);
		
		super.show(slotSize, margin);

		caption.setText(ctx.getNotificationsManager().getString("clan"));

		final V2d framePos = frame.getSpriteModel().getPosition();
		// Vertical layouts place the tabs 2.3 slots below the frame, others 1 slot below. For
		// example, with frame y 100 and slot 40 this gives 192 or 140.
		final int buttonY = (int) (isVertical() ? (framePos.getY() + slotSize * 2.3) : (framePos.getY() + slotSize * 1));

		if (entityViewListener.getClan().exists()) { // player has clan

			updateClanName(entityViewListener.getClan().shortName, entityViewListener.getClan().fullName);

			// Clearing keeps indices 0 to 3 pointing at this call's buttons. Without it, a
			// repeated show would leave older buttons at the front, and the listeners would attach
			// to those.
			tabButtons.clear();
			for (int i = 0; i < 4; i++) {
				addClanTab(i, framePos, buttonY);
			}

			tabButtons.get(0).setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					refresh(ViewType.CLAN_MEMBERS);
					return true;
				}
			});

			tabButtons.get(3).setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					// Empties the inherited list before requesting allies, so members are not
					// listed while the reply is pending.
					friends.clear();
					refresh(ViewType.CLAN_ALLIES);
					entityViewListener.getClient().sendTCP(new PacketRequestInfo(RequestType.GET_CLAN_ALLIES.ordinal()));
					return true;
				}
			});

			tabButtons.get(1).setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					refresh(ViewType.CLAN_INFO);
					entityViewListener.getClient().sendTCP(new PacketRequestInfo(RequestType.GET_CLAN_ANNOUNCEMENT.ordinal()));
					return true;
				}
			});

			tabButtons.get(2).setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					refresh(ViewType.BUILD);
					return true;
				}
			});

			// Only BUILD and CLAN_INFO add content here. CLAN_MEMBERS and CLAN_ALLIES add nothing
			// beyond the tabs.
			if (viewType == ViewType.BUILD) {
				column = 0;
				row = 0;
				for (final Integer buildingId : entityViewListener.getBuildingsDescription().getAvailableBuildings()) {
					final int textureNumber = entityViewListener.getBuildingsDescription().getInfo(buildingId).textureNumber;
					addBuildButton(buildingId, textureNumber);
				}
				// The building grid is not paged, so the page counters are zeroed before
				// updatePageButtons.
				pagesCount = 0;
				page = 0;
				updatePageButtons();
			}

			else if (viewType == ViewType.CLAN_INFO) {
				// The three info buttons sit in a row at 0.8 slots left, centre and 0.8 slots
				// right of the frame, 1.4 slots above the tabs. Their texture set depends on
				// isAlphaOrOmega.
				Button clanMsgButton = new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(RpgPack.CONTEXT_BUTTONS, 10) : new TextureInfo(RpgPack.UI_CONTROLLS, 19), new V2d((int) (framePos.getX() - slotSize * 0.8), (buttonY - slotSize * 1.4)));
				Button addGoldButton = new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(RpgPack.CONTEXT_BUTTONS, 14) : new TextureInfo(RpgPack.UI_CONTROLLS, 20), new V2d(framePos.getX(), (buttonY - slotSize * 1.4)));
				Button clanAnnouncementButton = new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(RpgPack.CONTEXT_BUTTONS, 23) : new TextureInfo(RpgPack.UI_CONTROLLS, 21), new V2d((int) (framePos.getX() + slotSize * 0.8), (buttonY - slotSize * 1.4)));
				
				clanGold = new GoldCounter(ctx, entityViewListener.getClan().getGold(), (int) (slotSize * (LogicGS.isAlphaOrOmega() ?0.35 :0.7)),false, LogicGS.isAlphaOrOmega() ? FontType.OMEGA :FontType.BLACK);
				clanGold.setPosition(new V2d(framePos.getX() - slotSize * 0.6, buttonY - slotSize * 0.7));
				
				clanMsgButton.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
				addGoldButton.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
				clanAnnouncementButton.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
				
				add(clanGold);
				add(addGoldButton);
				
				add(clanMsgButton);
				// Only a DUKE or LORD gets the announcement button on screen. Its listener is
				// still attached below but cannot be clicked.
				if (entityViewListener.getClan().getMyClanRank() == ClanRank.DUKE || entityViewListener.getClan().getMyClanRank() == ClanRank.LORD) {
					add(clanAnnouncementButton);
				}

				// Starts from the cached announcement. The GET_CLAN_ANNOUNCEMENT reply later
				// replaces it through onReceivePacket.
				final TextInfo ti = new TextInfo(announcementTxt, (int) (slotSize * 0.2), LogicGS.getDefaultFontColor(),(LogicGS.getDefaultFont()));
				// Left edge is half the screen width minus 2 slots in vertical layouts, or minus
				// 3.4 slots otherwise.
				announcementLabel = new TextLabel(ctx, ti, new V2d((getScreenSize().getX() / 2 - slotSize * (isVertical() ? 2 : 3.4)), buttonY - slotSize * 2));
				add(announcementLabel);
				
				
				clanMsgButton.setOnClickListener(new OnClickListener() {
					@Override
					public boolean onClick() {
						ctx.getGameListener().showTextInput(TextInputType.TEXT, new TextInputListener() {
							@Override
							public void onTextEntered(String text) {
								// Clan chat is sent as a "/cmsg" chat command rather than a
								// dedicated packet.
								entityViewListener.getClient().sendTCP(new PacketChatMsg("/cmsg " + text));
							}
						}, "");
						return true;
					}
				});

				clanAnnouncementButton.setOnClickListener(new OnClickListener() {
					@Override
					public boolean onClick() {
						ctx.getGameListener().showTextInput(TextInputType.UNLIMITED_TEXT, new TextInputListener() {
							@Override
							public void onTextEntered(String text) {
								entityViewListener.getClient().sendTCP(new PacketChatMsg("/anno " + text));
								// Shows the new announcement locally right away instead of waiting
								// for the server.
								setAnnouncementTxt(text);
							}
						}, "");
						return true;
					}
				});

				addGoldButton.setOnClickListener(new OnClickListener() {
					@Override
					public boolean onClick() {
						final String label = ctx.getNotificationsManager().getString("add_gold") + " ";

						ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() {
							@Override
							public void onTextEntered(String text) {
								// Input that is not a number, or that is outside the int range, is
								// dropped without a message.
								try {
									entityViewListener.getClient().sendTCP(new PacketClanGoldAdd(Integer.valueOf(text)));
								} catch (NumberFormatException e) {
								}
							}
						}, label);
						return true;
					}
				});

				pagesCount = 0;
				page = 0;
				updatePageButtons();
			}
			
		} else {
			final TextButton createClanButton = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("create"), (int) (slotSize / 3.5), LogicGS.isAlphaOrOmega() ? -16777216 : -1,  LogicGS.getDefaultBoldFont()));
			createClanButton.setSize(new V2d(slotSize * 1.5, slotSize / 2.5));
			createClanButton.setPosition(new V2d(framePos.getX(), buttonY));
			add(createClanButton);

			createClanButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					// Below the clan's minimum level, the player only gets a notification and no
					// prompt opens.
					if (entityViewListener.getLevel() >= entityViewListener.getClan().getMinimumLevel()) {
						askForShortClanName();
					} else {
						ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("create_clan_level_limit"), 1);
					}
					return true;
				}
			});
		}

	}

	private void addClanTab(final int i, final V2d framePos, final int buttonY) {
		// Tab textures 0 to 3 are the active icons and 4 to 7 the inactive ones. The tab at
		// viewType.ordinal() minus 1 is shown active, so ordinal 2 marks tab 1 with icon 1. This
		// depends on the ViewType declaration order.
		int iconId = (i + 4);
		if (viewType.ordinal() - 1 == i) {
			iconId = i;
		}

		// Tabs step 0.75 slots to the right from 1.2 slots left of the frame. With slot 40, the x
		// offsets are -48, -18, 12 and 42.
		final Button tabButton = new Button(ctx, new TextureInfo(RpgPack.CLAN_TABS, iconId), new V2d((int) (framePos.getX() - slotSize * 1.2 + slotSize * i * 0.75), buttonY));
		tabButtons.add(tabButton);
		tabButton.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
		add(tabButton);
	}

	private void addBuildButton(final int entityId, final int textureNumber) {
		final V2d screenSize = getScreenSize();
		final int iconSize = (int) (slotSize * 0.6);
		// Portrait screens, where width is less than height, start the grid 1.2 slots left of
		// centre, others 2.4 slots.
		final int firstX = (int) ((screenSize.getX() < screenSize.getY() ? -slotSize * 1.2 : -slotSize * 2.4));
		
		// Rows step down by 1.8 or 2.0 icon sizes. The button goes to the user layer and the icons
		// list instead of through add.
		final Button castleButton = new Button(ctx, new TextureInfo(SpecificPack.CLAN_BUILDINGS, textureNumber), new V2d(screenSize.getX() / 2 + firstX + column * iconSize * 2, screenSize.getY() - margin - iconSize * 3.5 - (LogicGS.isAlphaOrOmega() ? 1.8 :2.0) * row * iconSize), false);
		castleButton.getSpriteModel().setRequestedSize(new V2d((2 * iconSize)));
		ctx.getLayerManager().getUserLayer().addPlayable(castleButton);
		icons.add(castleButton);

		castleButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// Clicking only asks the server for this building's info and changes nothing
				// locally.
				entityViewListener.getClient().sendTCP(new PacketNewClanBuildingInfo(entityId));
				return true;
			}
		});

		// Wraps to a new row after 3 buttons in portrait or 5 in landscape.
		column++;
		if ((column == 3 && screenSize.getX() < screenSize.getY()) || (column == 5 && screenSize.getX() > screenSize.getY())) {
			column = 0;
			row++;
		}
	}

	/**
	 * The superclass handles each packet first. The method always returns false.
	 */
	@Override
	public boolean onReceivePacket(final Object object) {
		super.onReceivePacket(object);
		if (object instanceof PacketClanGold) {
			final PacketClanGold packet = (PacketClanGold) object;
			if (clanGold != null) {
				clanGold.setNumber(packet.gold);
			}
			L.d(this, " clan gold");
		} else if (object instanceof PacketClanMembers) {
			// A member update redraws the panel with its current view type.
			refresh();
			L.d(this, " PacketClanMembers");
		}

		else if (object instanceof PacketClanFullName) {
			final PacketClanFullName packet = (PacketClanFullName) object;
			updateClanName(packet.clanName, packet.fullName);
			L.d(this, " PacketClanFullName");
		}  else if (object instanceof PacketInformations) {
			final PacketInformations packet = (PacketInformations) object;
			// The raw text is shown first, and setAnnouncementTxt then replaces it with the
			// wrapped version.
			if (announcementLabel != null) {
				announcementLabel.setText(packet.txt);
			}
			setAnnouncementTxt(packet.txt);
		}


		return false;
	}

	private void setAnnouncementTxt(final String txt) {
		// Wrap width is 80 characters. In vertical layouts the compound assignment truncates 80
		// divided by 1.7, which is 47.05, to 47.
		int count = 80;
		if (isVertical()) {
			count /= 1.7;
		}
		final String text = LogicHelper.wrapText(ctx, count, txt);
		announcementTxt = text;
		if (announcementLabel != null) {
			announcementLabel.setText(text);
		}
	}

	public void updateClanName(final String shortName, final String fullName) {
		// Produces a caption of the form "<clan> [ABC] Full Name", using the localized "clan"
		// string.
		caption.setText(ctx.getNotificationsManager().getString("clan") + " [" + shortName + "] " + fullName);
	}

	protected void askForShortClanName() {
		ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("enter_clan_short_name"), 1);
		final String label = ctx.getNotificationsManager().getString("short_clan_name");

		ctx.getGameListener().showTextInput(TextInputType.TEXT, new TextInputListener() {
			@Override
			public void onTextEntered(final String input) {
				// More than 4 characters re-opens the same prompt recursively. Shorter input,
				// including an empty string, moves on to the full-name prompt.
				if (input.length() > 4) {
					askForShortClanName();
				} else {
					// Captured so the nested full-name listener can send both names in one
					// PacketClanCreate.
					final String clanShortName = input;

					ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("enter_clan_full_name"), 1);
					final String label = ctx.getNotificationsManager().getString("clan_full_name");

					ctx.getGameListener().showTextInput(TextInputType.TEXT, new TextInputListener() {
						@Override
						public void onTextEntered(final String clanFullName) {
							entityViewListener.getClient().sendTCP(new PacketClanCreate(clanShortName, clanFullName));

						}
					}, label);
				}
			}
		}, label);
	}

}
