/*
 * Shows the clan panel on top of the friends panel. On show it either offers a create button (no
 * clan, not in MMORTS mode) or builds four clan tabs and the body of the current view: a paged
 * grid of building buttons, or the info view with the gold counter, invite, add-gold and
 * announcement buttons. Incoming packets write into the shared clanInfo, the gold counter, the
 * announcement text and the building list, and refresh the panel while it is visible. The
 * column/row cursor is reset before each build layout and advanced by every addBuildButton call,
 * so buttons must be added in order.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.GoldCounter;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.RequestType;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

public class ClanContent extends FriendsContent {

    /**
     * Null until the info view has been shown once, which is why the gold packet handler checks it
     * before updating.
     */
    private GoldCounter clanGold;
    private TextLabel announcementLabel;
    /**
     * Keeps the last wrapped announcement so a rebuilt info view shows it again; empty until a
     * PacketInformations arrives while the label exists.
     */
    private String announcementTxt = "";
    /**
     * Grid cursor for build buttons, reset in show and advanced in addBuildButton.
     */
    private int column = 0;
    private int row = 0;
    private final EntityViewListener entityViewListener;
    /**
     * Building ids from PacketAvailableBuildings; while null, the build view draws no buttons.
     */
    private ArrayList<Integer> buildings;

    public ClanContent(GameContext ctx, EntityViewListener controller) {
        // MMORTS mode opens on the build view, every other mode on the member list.
        super(ctx, controller, GS.isMMORTS() ? ViewType.BUILD : ViewType.CLAN_MEMBERS);
        this.entityViewListener = controller;
    }

    @Override
    public void show(int slotSize, int margin) {
        super.show(slotSize, margin);
        caption.setText(ctx.getNotificationsManager().getString("clan"));
        V2d pos = frame.getSpriteModel().getPosition().toV2d();
        int y;
        // Vertical layouts push content further down: 2.3 slots below the frame instead of 1.
        if (isVertical()) {
            y = (int) (pos.getY() + 2.3 * slotSize);
        } else {
            y = pos.getY() + slotSize;
        }
        // MMORTS mode never gets the create button and always takes the else branch, even without
        // a clan.
        if (!clanInfo.exists() && !GS.isMMORTS()) {
            TextButton createB = new TextButton(
                    ctx,
                    new TextureInfo(CommonPack.TEXT_BUTTONS, 0),
                    new TextInfo(
                            ctx.getNotificationsManager().getString("create"),
                            (int) (slotSize / 3.5),
                            GS.isOmega() ? 0xFF000000 : 0xFFFFFFFF, ClientGS.settings.DEFAULT_BOLD_FONT)
            );
            createB.setSize(new V2d(1.5 * slotSize, slotSize / 2.5));
            createB.setPosition(new V2d(pos.getX(), y));
            add(createB);
            createB.setOnClickListener(() -> {
                // The level check runs on each click; below the minimum, the notification text has
                // %1 replaced by the required level.
                if (entityViewListener.getHero().getLevel() >= ClientGS.settings.MINIMUM_LEVEL_FOR_CLAN_CREATE) {
                    askForShortClanName();
                } else {
                    String info = ctx.getNotificationsManager().getString("create_clan_level_limit")
                            .replace("%1", String.valueOf(ClientGS.settings.MINIMUM_LEVEL_FOR_CLAN_CREATE));
                    ctx.getNotificationsManager().showNotification(info, ClientGS.NOTIFICATION_LONG_TIME);
                }
                return true;
            });
        } else {
            if (!GS.isMMORTS()) {
                updateClanName(clanInfo.shortName, clanInfo.fullName);
                // Cleared first so repeated show calls do not pile up tabs; indices 0 to 3 map to
                // members, info, build and allies.
                tabButtons.clear();
                for (int i = 0; i < 4; i++) {
                    addClanTab(i, i, pos, y);
                }
                tabButtons.get(0).setOnClickListener(() -> {
                    refresh(ViewType.CLAN_MEMBERS);
                    return true;
                });
                tabButtons.get(3).setOnClickListener(() -> {
                    // Clears the old list before the request so stale allies are not drawn until
                    // the server answers.
                    friends.clear();
                    refresh(ViewType.CLAN_ALLIES);
                    entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_CLAN_ALLIES.ordinal()));
                    return true;
                });
                tabButtons.get(1).setOnClickListener(() -> {
                    refresh(ViewType.CLAN_INFO);
                    entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_CLAN_ANNOUNCEMENT.ordinal()));
                    return true;
                });
                tabButtons.get(2).setOnClickListener(() -> {
                    // Switching to the build tab always starts at the first page.
                    page = 0;
                    refresh(ViewType.BUILD);
                    return true;
                });
            }
            if (viewType == ViewType.BUILD) {
                column = 0;
                row = 0;
                if (buildings != null) {
                    // pagesCount is the index of the last page: 25 buildings give ceil(25/12) = 3,
                    // minus 1 = 2, so pages 0 to 2; an empty list gives -1.
                    pagesCount = (int) (Math.ceil(buildings.size() / (float) 12) - 1);
                    for (int i = 0; i < 12; i++) {
                        // Page 1, slot 0 maps to building index 12; the break stops early on a
                        // partly filled last page.
                        int bi = page * 12 + i;
                        if (bi >= buildings.size()) {
                            break;
                        }
                        int b = buildings.get(bi);
                        // Icons are keyed by the id as a string; a missing key passes -1 so
                        // addBuildButton uses the entity texture instead.
                        if (ClientGS.settings.BUILDINGS_ICONS.containsKey(String.valueOf(b))) {
                            addBuildButton(b, ClientGS.settings.BUILDINGS_ICONS.get(String.valueOf(b)));
                        } else {
                            addBuildButton(b, -1);
                        }
                    }
                }
                updatePageButtons();
            } else if (viewType == ViewType.CLAN_INFO) {
                Button addUsers = new Button(
                        ctx,
                        GS.isOmega() ?
                                new TextureInfo(CommonPack.CONTEXT_BUTTONS, 10) :
                                new TextureInfo(CommonPack.UI_CONTROLLS, 19),
                        new V2d((int) (pos.getX() - slotSize * 0.8), y - 1.4 * slotSize));
                Button addResources = new Button(
                        ctx,
                        GS.isOmega() ?
                                new TextureInfo(CommonPack.CONTEXT_BUTTONS, 14) :
                                new TextureInfo(CommonPack.UI_CONTROLLS, 20),
                        new V2d(pos.getX(), y - 1.4 * slotSize));
                Button sayAnnounceB = new Button(
                        ctx,
                        GS.isOmega() ?
                                new TextureInfo(CommonPack.CONTEXT_BUTTONS, 23) :
                                new TextureInfo(CommonPack.UI_CONTROLLS, 21),
                        new V2d((int) (pos.getX() + slotSize * 0.8), y - 1.4 * slotSize));
                clanGold = new GoldCounter(ctx, clanInfo.getGold(),
                        (int) (slotSize * (GS.isOmega() ? 0.35 : 0.7)),
                        false, GS.isOmega() ? FontType.OMEGA : FontType.BLACK);
                clanGold.setPosition(new V2d(pos.getX() - 0.6 * slotSize, y - 0.7 * slotSize));

                addUsers.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
                addResources.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
                sayAnnounceB.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));

                add(clanGold);
                add(addResources);
                add(addUsers);
                // A rank of -1 skips the privilege lookup, so only members whose rank lists
                // "announce" get the announcement button.
                int rank = clanInfo.getClanRank(entityViewListener.getHero().getUId());
                if (rank != -1 && ClientGS.settings.CLAN_RANKS.get(rank).getPrivileges().contains("announce")) {
                    add(sayAnnounceB);
                }
                TextInfo ti = new TextInfo(
                        announcementTxt,
                        (int) (slotSize * 0.2),
                        ClientGS.settings.DEFAULT_FONT_COLOR,
                        ClientGS.settings.DEFAULT_FONT);
                // The label's x is taken from the screen centre, shifted further left in landscape
                // (3.4 slots) than in portrait (2.0).
                announcementLabel = new TextLabel(ctx, ti,
                        new V2d(getScreenSize().getX() / 2f - slotSize * (isVertical() ? 2.0 : 3.4), y - slotSize * 2));
                add(announcementLabel);

                addUsers.setOnClickListener(() -> {
                    ctx.getGameListener().showTextInput(TextInputType.TEXT, answer -> {
                        // Invites are sent as the chat command "/cmsg " followed by the typed
                        // text.
                        MMONetwork.PacketChatMsg packet = new MMONetwork.PacketChatMsg("/cmsg " + answer);
                        entityViewListener.sendPacket(packet);
                    }, "", "");
                    return true;
                });
                sayAnnounceB.setOnClickListener(() -> {
                    ctx.getGameListener().showTextInput(TextInputType.UNLIMITED_TEXT, answer -> {
                        MMONetwork.PacketChatMsg packet = new MMONetwork.PacketChatMsg("/anno " + answer);
                        entityViewListener.sendPacket(packet);
                    }, "", "");
                    return true;
                });
                addResources.setOnClickListener(() -> {
                    String addGold = ctx.getNotificationsManager().getString("add_gold") + " ";
                    ctx.getGameListener().showTextInput(TextInputType.NUMBER, answer -> {
                        try {
                            // Text that is not a number, or does not fit in a long, throws
                            // NumberFormatException, and nothing is sent.
                            MMONetwork.PacketClanGoldAddV2 packet = new MMONetwork.PacketClanGoldAddV2(Long.parseLong(answer));
                            entityViewListener.sendPacket(packet);
                        } catch (NumberFormatException numberFormatException) {
                            // non-numeric input is ignored
                        }
                    }, addGold, "");
                    return true;
                });
                // The info view has no paging, so the page buttons are updated for a single page.
                pagesCount = 0;
                page = 0;
                updatePageButtons();
            }
        }
    }

    private void addBuildButton( final int buildingId, int icon) {
        V2d screenSize = getScreenSize();
        // Buttons are 0.6 of a slot, for example 60 pixels for a slotSize of 100.
        int btnSize = (int) (slotSize * 0.6);
        TextureInfo texture;
        if (icon == -1) {
            texture = ctx.getEntityViewMaker().getTexture(buildingId);
        } else {
            texture = new TextureInfo(CommonPack.CLAN_BUILDINGS, icon);
        }
        V2d pos;
        if (GS.isMMORTS()) {
            // MMORTS layout: with btnSize 60, column 2 sits at centre - 180 + 240 = centre + 60,
            // and each row moves up by 240.
            pos = new V2d(
                    screenSize.getX() / 2
                            + (-btnSize * 3)
                            + column * btnSize * 2,
                    (int) (screenSize.getY() - margin + 1.5 * btnSize - row * 4 * btnSize));
        } else {
            // Portrait screens start the grid 1.2 slots left of centre, landscape screens 3 slots
            // left.
            int depx = screenSize.getX() < screenSize.getY() ? (int) (-slotSize * 1.2) : -slotSize * 3;
            pos = new V2d(
                    screenSize.getX() / 2
                            + depx
                            + column * btnSize * 2,
                    screenSize.getY() - margin - 3.5 * btnSize - row * (GS.isOmega() ? 1.8 : 2) * btnSize);
        }
        Button buildB = new Button(ctx, texture, pos, false);
        if (!GS.isMMORTS()) {
            // Outside MMORTS the sprite is forced to a square of twice btnSize; in MMORTS it is
            // scaled by btnSize/30, so 60 gives a factor of 2.
            buildB.getSpriteModel().setRequestedSize(new V2d(btnSize * 2));
        } else {
            buildB.getSpriteModel().scale((float) btnSize / 30);
        }
        // Placed on the window layer and also recorded in the inherited icons list.
        ctx.getLayerManager().getWindowLayer().addPlayable(buildB);
        icons.add(buildB);
        buildB.setOnClickListener(() -> {
            entityViewListener.sendPacket(new MMONetwork.PacketNewClanBuildingInfo(buildingId));
            return true;
        });
        // Portrait wraps after 3 columns (4 in MMORTS), landscape after 6; on a square screen
        // neither test holds, so the row never advances.
        if (++column == (!GS.isMMORTS() ? 3 : 4) && screenSize.getX() < screenSize.getY()
                ||
                column == 6 && screenSize.getX() > screenSize.getY()) {
            column = 0;
            row++;
        }
    }

    @Override
    public void onReceivePacket(Object packet) {
        // The friends panel handles its packets first, then the clan-specific types below.
        super.onReceivePacket(packet);
        if (packet instanceof MMONetwork.PacketClanGold) {
            MMONetwork.PacketClanGold packet1 = (MMONetwork.PacketClanGold) packet;
            // Gold is stored in clanInfo even when no counter exists, so the next info view starts
            // with the current value.
            clanInfo.gold = packet1.gold;
            if (clanGold != null) {
                clanGold.setNumber(packet1.gold);
            }
            L.d(" clan gold " + packet1.gold);
        } else if (packet instanceof MMONetwork.PacketClanMembers) {
            MMONetwork.PacketClanMembers packet1 = (MMONetwork.PacketClanMembers) packet;
            clanInfo.members = packet1.members;
            clanInfo.ranks = packet1.ranks;
            // Refreshes only while visible; otherwise the new data waits for the next show.
            if (isVisible()) {
                refresh();
            }
            L.d(" PacketClanMembers");
        } else if (packet instanceof MMONetwork.PacketClanFullName) {
            MMONetwork.PacketClanFullName packet1 = (MMONetwork.PacketClanFullName) packet;
            clanInfo.shortName = packet1.clanName;
            clanInfo.fullName = packet1.fullName;
            updateClanName(packet1.clanName, packet1.fullName);
            L.d(" PacketClanFullName");
        } else if (packet instanceof MMONetwork.PacketInformations) {
            MMONetwork.PacketInformations packet1 = (MMONetwork.PacketInformations) packet;
            // The text is applied only once the info view has created the label; the raw text set
            // here is then replaced by the wrapped version.
            if (announcementLabel != null) {
                announcementLabel.setText(packet1.txt);
                setAnnouncementTxt(packet1.txt);
            }
        } else if (packet instanceof MMONetwork.PacketAvailableBuildings) {
            buildings = ((MMONetwork.PacketAvailableBuildings) packet).buildings;
            if (isVisible()) {
                refresh();
            }
        }
    }

    private void setAnnouncementTxt(final String txt){
        // Wraps at 40 characters on vertical layouts and 80 otherwise; the result is stored so
        // later rebuilds reuse it.
        String txtWrapped = ClientHelper.wrapText(isVertical() ? 40 : 80, txt);
        announcementTxt = txtWrapped;
        announcementLabel.setText(txtWrapped);
    }

    private void updateClanName(String shortName, String fullName){
        // Builds captions such as the localized "clan" followed by " [WOLF] Wolf Pack".
        caption.setText(ctx.getNotificationsManager().getString("clan") + " [" + shortName +"] " + fullName);
    }

    private void askForShortClanName() {
        ctx.getNotificationsManager().showNotification(
                ctx.getNotificationsManager().getString("enter_clan_short_name"),
                ClientGS.NOTIFICATION_LONG_TIME);
        String prompt = ctx.getNotificationsManager().getString("short_clan_name");
        ctx.getGameListener().showTextInput(TextInputType.TEXT, shortName -> {
            // Names longer than 4 characters restart the whole prompt; 4 or fewer, including
            // empty, go on to the full-name prompt, and both names are sent together in
            // PacketClanCreate.
            if (shortName.length() > 4) {
                askForShortClanName();
            } else {
                ctx.getNotificationsManager().showNotification(
                        ctx.getNotificationsManager().getString("enter_clan_full_name"),
                        ClientGS.NOTIFICATION_LONG_TIME);
                String prompt2 = ctx.getNotificationsManager().getString("clan_full_name");
                ctx.getGameListener().showTextInput(TextInputType.TEXT, fullName -> {
                    entityViewListener.sendPacket(new MMONetwork.PacketClanCreate(shortName, fullName));
                }, prompt2, "");
            }
        }, prompt, "");
    }

}
