/*
 * Builds a paged grid of player buttons for one ViewType: friends, ranking, work ranking, clan
 * members or clan allies. The constructor sends a request that matches the view, and show
 * registers packet listeners, draws the frame, caption, optional tabs and the current page of
 * names from friends. onReceivePacket replaces friends (and, for player lists, playersList and
 * ourStats) and rebuilds the page only while visible. A click on a name records currentPlayer and
 * its colours and asks for stats; the stats reply opens a FriendMemberPopup. hide unregisters the
 * listeners that show added.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClanClientInfo;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.Conversation;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.UnitStateDefinitions;
import com.fenrivo.mmo.client.entities.Unit;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.FriendMemberPopup;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.Sentence;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.RequestType;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

public class FriendsContent extends PageTabContent implements PacketListener {
    protected final ArrayList<Button> tabButtons = new ArrayList<>();
    /**
     * Names to draw, possibly with colour codes; index i lines up with index i of
     * playersList.skins and playersList.status when playersList is set.
     */
    ArrayList<String> friends = new ArrayList<>();
    private final EntityViewListener entityViewListener;
    ViewType viewType;
    private float[] currentPlayerColorMatrix;
    /**
     * Empty means no name has been clicked, so stats packets are ignored until one is.
     */
    private String currentPlayer = "";
    /**
     * Last full player-list packet; set to null when a plain friends packet arrives, so those
     * names fall back to the default icon.
     */
    private MMONetwork.PacketPlayersList playersList;
    protected final ClanClientInfo clanInfo = new ClanClientInfo();
    private String ourStats = "";

    public FriendsContent(GameContext ctx, EntityViewListener entityViewListener, ViewType viewType) {
        // The two buttons handed to the base class are textured from ARROWS on Omega builds and
        // from UI_CONTROLLS otherwise.
        super(ctx, new Button(ctx,
                        GS.isOmega() ?
                                new TextureInfo(CommonPack.ARROWS, 1) :
                                new TextureInfo(CommonPack.UI_CONTROLLS, 4)),
                new Button(ctx,
                        GS.isOmega() ?
                                new TextureInfo(CommonPack.ARROWS, 3) :
                                new TextureInfo(CommonPack.UI_CONTROLLS, 5)));
        this.viewType = viewType;
        this.entityViewListener = entityViewListener;
        // CLAN_MEMBERS and BUILD both request clan info; CLAN_ALLIES sends no request here.
        if (viewType == ViewType.FRIENDS)
            entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_FRIENDS.ordinal()));
        else if (viewType == ViewType.RANKING)
            entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_RANKING.ordinal()));
        else if (viewType == ViewType.WORK_RANKING)
            entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_WORK_RANKING.ordinal()));
        else if (viewType == ViewType.CLAN_MEMBERS || viewType == ViewType.BUILD)
            entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_CLAN_INFO.ordinal()));
    }

    /**
     * Resets to the first page before rebuilding, so a tab switch never lands on a page past the
     * end of the new list.
     */
    void refresh(ViewType viewType) {
        page = 0;
        this.viewType = viewType;
        refresh();
        updatePageButtons();
    }

    @Override
    public void hide() {
        super.hide();
        entityViewListener.unregisterPacketListener(this);
    }

    @Override
    public void onReceivePacket(Object packet) {
        if (packet instanceof MMONetwork.PacketPlayerStats) {
            MMONetwork.PacketPlayerStats packetPlayerStats = (MMONetwork.PacketPlayerStats) packet;
            // currentPlayer is not cleared after the popup opens, so a later stats packet opens
            // another popup for the last clicked name.
            if (!currentPlayer.equals("")) {
                new FriendMemberPopup(ctx, entityViewListener,
                        viewType == ViewType.CLAN_MEMBERS, currentPlayer, packetPlayerStats.stats,
                        clanInfo, currentPlayerColorMatrix);
            }
        } else if (packet instanceof MMONetwork.PacketFriends) {
            // Applied only in FRIENDS view; the same packet in any other view is dropped.
            if (viewType == ViewType.FRIENDS) {
                MMONetwork.PacketFriends packetFriends = (MMONetwork.PacketFriends) packet;
                friends = packetFriends.friends;
                this.playersList = null;
                if (isVisible()) {
                    refresh();
                    updatePageButtons();
                }
            }
        } else if (packet instanceof MMONetwork.PacketPlayersList &&
                (viewType == ViewType.FRIENDS || viewType == ViewType.RANKING || viewType == ViewType.WORK_RANKING)) {
            // The whole packet is kept so that skins, status and colours can be looked up by the
            // same index as the name.
            MMONetwork.PacketPlayersList packetFriends = (MMONetwork.PacketPlayersList) packet;
            friends = packetFriends.players;
            ourStats = packetFriends.ourStats;
            this.playersList = packetFriends;
            // While hidden the data is only stored; the next show draws it.
            if (isVisible()) {
                refresh();
                updatePageButtons();
            }
        } else if (packet instanceof MMONetwork.PacketClanAllies) {
            if (viewType == ViewType.CLAN_ALLIES) {
                friends = ((MMONetwork.PacketClanAllies) packet).allies;
                if (isVisible()) {
                    refresh();
                    updatePageButtons();
                }
            }
        }
    }

    @Override
    public void show(int slotSize, int margin) {
        // Listeners are added on every show and removed together in hide; PacketPlayerStats is
        // added further down, only when a grid is drawn.
        entityViewListener.registerPacketListener(MMONetwork.PacketPlayersList.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketFriends.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketClanAllies.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketClanGold.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketClanMembers.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketClanFullName.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketInformations.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketAvailableBuildings.class, this);
        this.slotSize = slotSize;
        this.margin = margin;
        addFrame();
        // Ranking views show the player's own stats as the caption, at 0.25 of a slot instead of
        // 0.3.
        addCaption(viewType == ViewType.RANKING || viewType == ViewType.WORK_RANKING ?
                ourStats : ctx.getNotificationsManager().getString("friends"));
        caption.setTextSize((int) (slotSize * (viewType == ViewType.RANKING ||
                viewType == ViewType.WORK_RANKING ? 0.25 : 0.3)));
        super.show(slotSize, margin);
        if (GS.isFT() && (viewType == ViewType.FRIENDS || viewType == ViewType.RANKING
                || viewType == ViewType.WORK_RANKING)) {
            // Cleared first because show can run again, and the click handlers below use indices 0
            // to 2.
            tabButtons.clear();
            V2d framePosition = this.frame.getSpriteModel().getPosition().toV2d();
            int y = (int) (isVertical() ? framePosition.getY() + slotSize * 2.3 : framePosition.getY() + slotSize);
            addClanTab(0.5f, 3, framePosition, y);
            addClanTab(1.5f, 0, framePosition, y);
            addClanTab(2.5f, 2, framePosition, y);
            tabButtons.get(0).setOnClickListener(() -> {
                // Each tab empties the list, rebuilds the view (which stops early on an empty
                // list) and then asks for data; the reply triggers the real rebuild.
                friends.clear();
                refresh(ViewType.FRIENDS);
                entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_FRIENDS.ordinal()));
                return true;
            });
            tabButtons.get(1).setOnClickListener(() -> {
                friends.clear();
                refresh(ViewType.RANKING);
                entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_RANKING.ordinal()));
                return true;
            });
            tabButtons.get(2).setOnClickListener(() -> {
                friends.clear();
                refresh(ViewType.WORK_RANKING);
                entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_WORK_RANKING.ordinal()));
                return true;
            });
        }
        if (viewType == ViewType.FRIENDS || viewType == ViewType.CLAN_ALLIES ||
                viewType == ViewType.CLAN_MEMBERS || viewType == ViewType.RANKING
                || viewType == ViewType.WORK_RANKING) {
            // With no names in these views nothing is drawn and stats clicks are never wired up.
            if ((viewType == ViewType.FRIENDS || viewType == ViewType.RANKING ||
                    viewType == ViewType.WORK_RANKING) && friends.size() == 0)
                return;

            entityViewListener.registerPacketListener(MMONetwork.PacketPlayerStats.class, this);

            if (viewType == ViewType.CLAN_MEMBERS) {
                // Clan members come from clanInfo, not from a packet, and are copied into a new
                // list.
                if (clanInfo.members != null)
                    friends = new ArrayList<>(clanInfo.members);
                else
                    friends = new ArrayList<>();
            }
            // Omega builds in FRIENDS view use every row; otherwise row 0 is left empty because
            // counterY starts at 1.
            int offsetY = viewType == ViewType.FRIENDS && GS.isOmega() ? 0 : 1;
            int sizeX = isVertical() ? 8 : 5;
            int sizeY = isVertical() ? 2 : 3;

            // Gives the last page index, not a count. Horizontal with offsetY 1 fits (5-1)*3 = 12
            // names; 25 names give ceil(25/12.0) - 1 = 2. An empty list gives -1, which the clamp
            // below turns into page 0.
            pagesCount = (int) (Math.ceil((float) friends.size() / ((sizeX - offsetY) * sizeY)) - 1);
            if (page > pagesCount) {
                page = Math.max(0, pagesCount);
            }
            updatePageButtons();

            int counterX = 0;
            int counterY = offsetY;
            V2d framePosition = this.frame.getSpriteModel().getPosition().toV2d();
            nextButton.setPosition(new V2d((int) (framePosition.getX() + slotSize * (isVertical() ? 2.2 : 3.6)),
                    framePosition.getY() + slotSize * (isVertical() ? 2.9 : 1.6)));
            prevButton.setPosition(new V2d((int) (framePosition.getX() - slotSize * (isVertical() ? 2.2 : 3.6)),
                    framePosition.getY() + slotSize * (!isVertical() ? 1.6 : 2.9)));
            prevButton.setSize(new V2d(slotSize / 2));
            nextButton.setSize(new V2d(slotSize / 2));
            // sizeY is the number of columns and sizeX the number of rows, because counterX wraps
            // at sizeY and the loop stops when counterY reaches sizeX.
            for (int i = (page * (sizeX - offsetY) * sizeY); i < friends.size(); i++) {
                // Columns step right by 2.2 or 2.6 slots and rows step down by 0.7 of a slot from
                // the top of the frame.
                int startX = isVertical() ? (int) (framePosition.getX() - slotSize * 2.1 + counterX * 2.2 * slotSize) :
                        (int) (framePosition.getX() - slotSize * 3.5 + counterX * 2.6 * slotSize);
                int startY = isVertical() ? (int) (framePosition.getY() + slotSize * 2.3 - (slotSize * counterY * 0.7)) :
                        (int) (framePosition.getY() + slotSize * 1.1 - (slotSize * counterY * 0.7));

                String friend = friends.get(i);
                String friendClean = TextUtil.stripColors(friend);
                boolean status = false;
                int rank = 0;
                TextureInfo ti = null;
                float[] colors = null;
                // A skin of -1, or a list shorter than the name list, leaves ti null so the
                // default icon is used.
                if (playersList != null && i < playersList.skins.size() && playersList.skins.get(i) != -1) {
                    int id = playersList.skins.get(i);
                    // In FRIENDS a status of "1" turns the name yellow; in ranking views status
                    // holds the rank and parseInt throws if it is not a number.
                    if (viewType == ViewType.FRIENDS)
                        status = playersList.status.get(i).equals("1");
                    else if (viewType == ViewType.RANKING || viewType == ViewType.WORK_RANKING)
                        rank = Integer.parseInt(playersList.status.get(i));
                    EntityView entityView = entityViewListener.getEntity(id);
                    // Colours are keyed by the name with colour codes stripped; a new Unit from
                    // create() gets the tint, and the matrix is kept for the popup.
                    if (playersList.colors.containsKey(friendClean)) {
                        Unit unit = (Unit) entityView.create();
                        unit.setColorMatrix(playersList.colors.get(friendClean));
                        colors = playersList.colors.get(friendClean);
                        entityView = unit;
                    }
                    ti = entityView.getTextureInfo(UnitStateDefinitions.STOP);
                    // The pack of the STOP-state texture is loaded before the button uses it.
                    ctx.getGameListener().loadEntityPack(entityView, ti.getPack());
                }
                if (viewType == ViewType.FRIENDS || viewType == ViewType.RANKING ||
                        viewType == ViewType.WORK_RANKING || viewType == ViewType.CLAN_ALLIES) {
                    if (ti == null)
                        ti = new TextureInfo(CommonPack.LIST_ICONS, viewType == ViewType.FRIENDS ? 0 : 1);
                } else {
                    // Names with no clan rank are skipped by continue before the counters move, so
                    // they leave no gap in the grid.
                    int rankID = clanInfo.getClanRank(friends.get(i));
                    if (rankID == -1)
                        continue;
                    ti = new TextureInfo(CommonPack.RANKS, rankID);
                }

                Button button = new Button(ctx, ti, new V2d(startX, startY));
                if (viewType == ViewType.RANKING || viewType == ViewType.WORK_RANKING)
                    friend += "\n" + rank;
                TextInfo textInfo = new TextInfo(friend,
                        (int) (slotSize / (viewType == ViewType.RANKING || viewType == ViewType.WORK_RANKING ? 4.4 : 3.4)),
                        status ? 0xFFDDCD04 : ClientGS.settings.DEFAULT_FONT_COLOR,
                        ClientGS.settings.DEFAULT_FONT);
                textInfo.setVCentered(true);
                TextLabel label = new TextLabel(ctx, textInfo, new V2d(slotSize / 3.5, 0));
                label.getSpriteModel().setContainsRelativePositioning(true);
                button.add(label);
                // Copied into a local that is never reassigned so the click lambda can capture it.
                float[] pColors = colors;
                button.setOnClickListener(() -> {
                    if (viewType == ViewType.CLAN_ALLIES) {
                        // Only a hero whose clan rank lists the "ally" privilege gets the confirm
                        // dialog; answering yes sends "/ally" with the name, and the popup layer
                        // is cleared either way.
                        int clanID = clanInfo.getClanRank(entityViewListener.getHero().getUId());
                        if (clanID != -1 && ClientGS.settings.CLAN_RANKS.get(clanID).getPrivileges().contains("ally")) {
                            ArrayList<Sentence> arr = new ArrayList<>();
                            arr.add(new Sentence(false, ctx.getNotificationsManager().getString("remove_alliance_confirmation")));
                            new Conversation(ctx, arr, answer -> {
                                if (answer)
                                    entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/ally " + friendClean));
                                ctx.getLayerManager().getPopupLayer().clear();
                            });
                        }
                    } else if (viewType != ViewType.RANKING && viewType != ViewType.WORK_RANKING) {
                        currentPlayer = friendClean;
                        currentPlayerColorMatrix = pColors;
                        entityViewListener.sendPacket(new MMONetwork.PacketGetPlayerStats(friendClean));
                    }
                    return true;
                });
                // Icons are 0.8 of a slot in the tabbed views on FT builds, and 0.5 of a slot
                // otherwise.
                button.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * (GS.isFT() &&
                        (viewType == ViewType.FRIENDS ||
                                viewType == ViewType.RANKING || viewType == ViewType.WORK_RANKING) ? 0.8 : 0.5))));
                this.add(button);
                counterX++;
                if (counterX == sizeY) {
                    counterX = 0;
                    counterY++;
                }
                // The page is full once every row is used, so the rest of the list waits for the
                // next page.
                if (counterY == sizeX)
                    return;
            }
        }
    }

    protected void addClanTab(float startYDiff, int iconID, V2d framePosition, int y) {
        // The tab matching the current view keeps its texture; other tabs use iconID + 4. For
        // example, with the view's icon at 0, iconID 3 becomes texture 7.
        if (viewType.getIcon() != iconID)
            iconID += 4;
        Button tab = new Button(ctx, new TextureInfo(CommonPack.CLAN_TABS, iconID),
                new V2d((int) (framePosition.getX() - slotSize * 1.2 + slotSize * startYDiff * 0.75), y));
        tabButtons.add(tab);
        tab.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
        add(tab);
    }
}
