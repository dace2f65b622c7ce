/*
 * Client-side window for a multi-item trade with one other player. It shows the local backpack,
 * our current offer of items and gold, and the partner's offered items and gold. Backpack clicks
 * and the gold button grow the offer, clicks on offered items shrink it, and each change is sent
 * to the server as a PacketMultiTradeOffer. Every PacketMultiTrade from the server rebuilds the
 * window and restarts a countdown that must finish before the accept button shows. Accept packets
 * update the two accept flags, and the window closes once both sides accept or on any decline.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.GoldCounter;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.TextInputListener;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GAME;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.event.EventReceiver;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork.PacketItemAction;
import com.fenrivo.mmo.common.network.MMONetwork.PacketMultiTrade;
import com.fenrivo.mmo.common.network.MMONetwork.PacketMultiTradeAccept;
import com.fenrivo.mmo.common.network.MMONetwork.PacketMultiTradeOffer;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.esotericsoftware.kryonet.Client;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Listens for PacketMultiTrade and PacketMultiTradeAccept through the EntityViewListener. Receives
 * the tick events it schedules itself with the task executor, which drive the accept countdown.
 */
public class MultiTradeWindow extends GameWindow implements EventReceiver, PacketListener {
    private final GameContext ctx;
    /**
     * Holds every ItemView in the offer and partner rows, so that refresh can remove them before
     * rebuilding. Backpack views are managed through setStorageItems instead.
     */
    private final ArrayList<ItemView> items = new ArrayList<>();
    private final Client client;
    /**
     * Item ids we offer, with one entry per copy, so duplicates mean several units of the same id.
     * It is replaced on each refresh and mutated in place by the sell and remove handlers.
     */
    private ArrayList<Integer> itemsOffer;
    private long goldOffer;
    private ArrayList<Integer> backpackItems;
    private final GoldCounter goldCounter;
    private final GoldCounter goldCounter2;
    private final GoldCounter goldCounter3;
    private final Button acceptButton;
    private final com.fenrivo.mmo.client.ui.Number countNumber;
    private final Icon acceptIcon;
    private boolean playerAccepted;
    /**
     * Set only when both sides have accepted, just before close, so that close does not send a
     * decline packet for a completed trade.
     */
    private boolean acceptSent;
    private boolean weAccepted;
    /**
     * Seconds left on the accept countdown. It is reset to TRADE_CONFIRMATION_TIME by resetCounter
     * and decremented in onEvent.
     */
    private int count;
    private final EntityViewListener entityViewListener;
    private final UIWindowListener uiWindowListener;
    private final String player;

    /**
     * The player arguments are the partner's items and gold, itemsOffer and goldOffer are our
     * current offer, and the backpack arguments are our own inventory. Only the two inbound packet
     * types are registered; offers are only sent from here.
     */
    public MultiTradeWindow(GameContext ctx, String pl, Client cl, ClientItemManager itemManager, final ArrayList<Integer> playerItems, long playerGold, final ArrayList<Integer> itemsOffer, long goldOffer, final ArrayList<Integer> backpackItems, long backpackGold, UIWindowListener uiWindowListener, EntityViewListener entityViewListener) {
        super(ctx, uiWindowListener, itemManager);
        this.ctx = ctx;
        this.player = pl;
        this.client = cl;
        this.itemsOffer = itemsOffer;
        this.goldOffer = goldOffer;
        this.uiWindowListener = uiWindowListener;
        this.entityViewListener = entityViewListener;

        this.backpackItems = backpackItems;
        entityViewListener.registerPacketListener(PacketMultiTrade.class, this);
        entityViewListener.registerPacketListener(PacketMultiTradeAccept.class, this);

        boolean orientation = ctx.getLayerManager().isVertical();
        
        // background
        addBackground();

        // create inventory items
        setStorageItems(backpackItems, null, 0, -1);

        // create text labels
        TextInfo frameTextInfo = new TextInfo(TextUtil.wrapLine(ctx.getNotificationsManager().getString("your_offer"), 11),
                (int) (UIHelper.getIconSize().getX() * 0.35), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
        TextLabel titl = new TextLabel(ctx, frameTextInfo);

        // create text labels
        TextInfo frameTextInfo2 = new TextInfo(player+":",
                (int) (UIHelper.getIconSize().getX() * 0.35), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
        TextLabel titl2 = new TextLabel(ctx, frameTextInfo2);

        // counters
        int margin = GS.isOmega() ? (int) (slotSize * 0.4) : (int) (slotSize * 0.85);
        // goldCounter shows our backpack gold. getTradePos reads its position, so it must be
        // placed by addSpace before any trade layout is computed.
        goldCounter = new GoldCounter(ctx, backpackGold, margin, false, GS.gameType == GAME.OMEGA ? FontType.OMEGA_BOLD : FontType.BLACK);
        addSpace(goldCounter, 0);
        V2d tradePos = getTradePos();

        // separator line
        TextureInfo separatorTexInfo = new TextureInfo(CommonPack.SEPARATOR);
        V2d separatorPos = new V2d(tradePos.getX() + slotSize*2,
                tradePos.getY() - slotSize * (GS.isOmega() ? .85 : .6));
        Icon lineIcon = new Icon(ctx, separatorTexInfo, separatorPos);
        // The line spans 20 slots in the non-vertical, non-Omega layout, where both rows sit side
        // by side, and 5 slots otherwise.
        lineIcon.getSpriteModel().setRequestedSize(new V2d(slotSize * (!orientation && !GS.isOmega() ? 20 : 5), slotSize * 0.03));
        lineIcon.getSpriteModel().setShiftable(false);
        add(lineIcon);

        margin = GS.isOmega() ? (int) (slotSize * 0.4) : (int) (slotSize * 0.85);
        // goldCounter2 shows the gold we currently offer.
        goldCounter2 = new GoldCounter(ctx, goldOffer, margin, false, GS.gameType == GAME.OMEGA ? FontType.OMEGA_BOLD : FontType.BLACK);
        add(goldCounter2);
        if (GS.isOmega())
            goldCounter2.setPosition(new V2d(tradePos.getX() + slotSize * 1.5, tradePos.getY() - slotSize * 1.2));
        else
            goldCounter2.setPosition(new V2d(tradePos.getX() + slotSize * 1.5, tradePos.getY() - slotSize));
        // The "your offer" label sits 1.9 slots left of the offer gold counter and a quarter slot
        // above it.
        titl.getSpriteModel().setPosition(new V2d(goldCounter2.getSpriteModel().getPosition().getX() - slotSize * 1.9,
                goldCounter2.getSpriteModel().getPosition().getY() + slotSize * 0.25));
        add(titl);

        // This button asks for a gold amount to offer.
        Button b = new Button(this.ctx, GS.isOmega() ? new TextureInfo(CommonPack.UI_CONTROLLS, 3) : new TextureInfo(CommonPack.ACTION_BUTTONS, 1));
        b.setPosition(new V2d(goldCounter.getSpriteModel().getPosition().getX() + slotSize * 2.5, goldCounter.getSpriteModel().getPosition().getY()));
        b.setSize(new V2d((int) (slotSize * 0.8)));
        add(b);
        b.setOnClickListener(() -> {
            String str = ctx.getNotificationsManager().getString("offer_gold");
            str = str + " ";

            ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() {
                @Override
                public void onTextEntered(String text) {
                    try {
                        // The entered amount is capped at the backpackGold passed to this
                        // constructor, so entering 500 with 200 gold offers 200. Non-numeric input
                        // is ignored and nothing is sent.
                        MultiTradeWindow.this.goldOffer = Math.min(Long.parseLong(text), backpackGold);

                        goldCounter2.setNumber(MultiTradeWindow.this.goldOffer);
                        updateOffer();
                    } catch (NumberFormatException e) {

                    }
                }
            }, str, "");

            return true;
        });

        acceptButton = new Button(this.ctx, new TextureInfo(CommonPack.UI_CONTROLLS, GS.isOmega() ? 2 : 18));
        acceptButton.setPosition(new V2d(goldCounter2.getSpriteModel().getPosition().getX() + slotSize * 2.5, goldCounter2.getSpriteModel().getPosition().getY()));
        acceptButton.setSize(new V2d((int) (slotSize * 0.8)));

        // The countdown number is drawn at the accept button's position and stands in for it until
        // the countdown ends.
        countNumber = new com.fenrivo.mmo.client.ui.Number(ctx, acceptButton.getSpriteModel().getPosition().toV2d(), 0L, (GS.isOmega()) ? FontType.OMEGA_BOLD : FontType.BLACK, (int) (slotSize * 0.5), TextAlign.CENTER);
        // Hides the accept button and shows the full countdown. No tick is scheduled here; ticking
        // starts when a PacketMultiTrade arrives.
        resetCounter();

        acceptButton.setOnClickListener(() -> {
            // Only the request is sent. The local accept state changes when the server's
            // PacketMultiTradeAccept comes back through setAccept.
            PacketMultiTradeAccept ac = new PacketMultiTradeAccept(player, true);
            client.sendTCP(ac);
            return true;
        });

        Icon separatorIcon2;
        if (!orientation && !GS.isOmega()) {
            // inventory separator line
            TextureInfo separatorTexInfo2 = new TextureInfo(CommonPack.VSEPARATOR);
            V2d separatorPos2 = new V2d(tradePos.getX() + slotSize * 4.5,
                    tradePos.getY() - slotSize * 3.1);
            separatorIcon2 = new Icon(ctx, separatorTexInfo2, separatorPos2);
            separatorIcon2.getSpriteModel().setRequestedSize(new V2d(slotSize * 0.03, slotSize * 5));
        } else {
            // inventory separator line
            TextureInfo separatorTexInfo2 = new TextureInfo(CommonPack.SEPARATOR);
            V2d separatorPos2 = new V2d(tradePos.getX() + slotSize * 2,
                    tradePos.getY() - slotSize * 2.6);
            separatorIcon2 = new Icon(ctx, separatorTexInfo2, separatorPos2);
            separatorIcon2.getSpriteModel().setRequestedSize(new V2d(slotSize * 5, slotSize * 0.03));
        }
        separatorIcon2.getSpriteModel().setShiftable(false);
        add(separatorIcon2);

        int margin2 = GS.isOmega() ? (int) (slotSize * 0.4) : (int) (slotSize * 0.85);
        // goldCounter3 shows the partner's offered gold. It sits 5 slots to the right in the
        // side-by-side layout and 3 slots lower otherwise.
        goldCounter3 = new GoldCounter(ctx, playerGold, margin2, false, GS.gameType == GAME.OMEGA ? FontType.OMEGA_BOLD : FontType.BLACK);
        add(goldCounter3);
        if (!orientation && !GS.isOmega())
            goldCounter3.setPosition(new V2d(tradePos.getX() + slotSize * 1.5 + slotSize * 5, tradePos.getY() - slotSize));
        else
            goldCounter3.setPosition(new V2d(tradePos.getX() + slotSize * 1.5, tradePos.getY() - slotSize * 3));
        titl2.getSpriteModel().setPosition(new V2d(goldCounter3.getSpriteModel().getPosition().getX() - slotSize * 1.9,
                goldCounter3.getSpriteModel().getPosition().getY() + slotSize * 0.25));
        add(titl2);

        // This icon shows whether the partner has accepted. setAccept swaps its texture, and
        // refresh restores it.
        acceptIcon = new Icon(this.ctx, new TextureInfo(CommonPack.UI_CONTROLLS, GS.isOmega() ? 2 : 17));
        acceptIcon.getSpriteModel().setContainsRelativePositioning(true);
        acceptIcon.getSpriteModel().setShiftable(false);
        acceptIcon.setPosition(new V2d(goldCounter3.getSpriteModel().getPosition().getX() + slotSize * 2.5, goldCounter3.getSpriteModel().getPosition().getY()));
        acceptIcon.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
        add(acceptIcon);

        // populate items
        setTradeItems(playerItems);
    }

    /**
     * Rebuilds the whole window from a server snapshot and clears all accept state, so any change
     * to the trade cancels earlier accepts. Old trade views are removed before itemsOffer is
     * swapped and the rows are recreated.
     */
    public void refresh(final ArrayList<Integer> playerItems, long playerGold, final ArrayList<Integer> itemsOffer, long offerGold, final ArrayList<Integer> backpackItems, long backpackGold) {
        this.backpackItems = backpackItems;
        acceptSent = false;
        playerAccepted = false;
        weAccepted = false;
        acceptIcon.setTexture(new TextureInfo(CommonPack.UI_CONTROLLS, GS.isOmega() ? 2 : 17));
        acceptButton.setTextureInfo(new TextureInfo(CommonPack.UI_CONTROLLS, GS.isOmega() ? 2 : 18));
        setStorageItems(backpackItems, null, 0, -1);
        goldCounter.setNumber(backpackGold);
        goldCounter2.setNumber(offerGold);
        goldCounter3.setNumber(playerGold);

        for (ItemView view : items) {
            remove(view);
        }
        items.clear();

        this.itemsOffer = itemsOffer;

        // populate items
        setTradeItems(playerItems);
    }

    /**
     * Anchors both trade rows. In the Omega non-vertical layout the anchor comes from the screen
     * size and the window margin. In every other case it is derived from goldCounter's position.
     */
    private V2d getTradePos() {
        V2d tradePos;
        V2d frameP = goldCounter.getSpriteModel().getPosition().toV2d();
        boolean orientation = ctx.getLayerManager().isVertical();
        if (GS.isOmega()) {
            if (orientation)
                tradePos = new V2d(frameP.getX() - slotSize * 1.5, frameP.getY() + slotSize*0.5);
            else
                tradePos = new V2d(screenSize.getX() / 2.0f - slotSize * 0.15, (int) (screenSize.getY() - uiWindowListener.getMargin() + slotSize * 0.6));
        } else
            tradePos = new V2d(frameP.getX(), frameP.getY());

        return  tradePos;
    }

    /**
     * Creates one ItemView per id: our offer in one row, then the partner's items. The partner's
     * items go either to the right of the offer row, at column i + 5 so the first one is at x + 5
     * slots, or into a row 4 slots below (3.6 for Omega).
     */
    private void setTradeItems(final ArrayList<Integer> playerItems) {
        boolean orientation = ctx.getLayerManager().isVertical();
        // populate items
        V2d tradePos = getTradePos();

        for (int i = 0; i < itemsOffer.size(); i++) {
            final ItemView view = new ItemView(this.ctx, itemManager.createItemById(itemsOffer.get(i)), !GS.isOmega());

            this.add(view);
            items.add(view);
            view.setPosition(new V2d(tradePos.getX() + slotSize * i, tradePos.getY() - slotSize  * (GS.isOmega() ? 1.8 : 2)));
            view.resize(new V2d(slotSize));
            view.setItemContainer((itemView) -> {
                // The cast selects remove(Object), so the first entry with this id is removed
                // rather than the entry at that index. The window itself is redrawn only when the
                // server sends the next snapshot.
                itemsOffer.remove((Integer) itemView.getItem().getId());
                updateOffer();
            });
        }

        for (int i = 0; i < playerItems.size(); i++) {
            final ItemView view = new ItemView(this.ctx, itemManager.createItemById(playerItems.get(i)), !GS.isOmega());

            this.add(view);
            items.add(view);
            if (!orientation && !GS.isOmega())
                view.setPosition(new V2d(tradePos.getX() + slotSize * (i+5), tradePos.getY() - slotSize*2));
            else
                view.setPosition(new V2d(tradePos.getX() + slotSize * i, tradePos.getY() -slotSize * (GS.isOmega() ? 3.6 : 4)));
            view.resize(new V2d(slotSize));

            view.setItemContainer((itemView) -> {
                // Clicking a partner item only shows its description and asks the server to
                // inspect it; it never changes the offer.
                new ItemDescription(ctx, itemManager, view, true, true, true);
                PacketItemAction packet = new PacketItemAction(ItemAction.INSPECT.ordinal(), itemView.getItem().getId(), 0, 1);
                entityViewListener.sendPacket(packet);
            });
        }
    }

    @Override
    public void itemClicked(ItemView itemView, int btn) {
        // select action
        ItemDescription id = new ItemDescription(ctx, itemManager, itemView, true, true, true);

        // Counts copies of this id in the backpack to bound the quantity. For example, ids [7,7,7]
        // give a size of 3 when item 7 is clicked.
        int size = Collections.frequency(backpackItems, itemView.getItem().getId());

        Button sell = (GS.isOmega()) ?
                new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("sell"), UIHelper.getIconSize().getX() / 3, -16777216, ClientGS.settings.DEFAULT_BOLD_FONT)) :
                new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, 1));

        Button x = null;
        if (size > 1) {
            x = GS.isOmega() ?
                    new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("sell") + " X", UIHelper.getIconSize().getX() / 3, -16777216, ClientGS.settings.DEFAULT_BOLD_FONT)) :
                    new Button(this.ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, 9));
        }

        // The sell button takes slot 1 when alone, or slot 0 with the quantity button at slot 2.
        id.addButton(sell, (x == null) ? 1 : 0);

        if (x != null) {
            id.addButton(x, 2);
            x.setClickSound(null);
        }

        sell.setOnClickListener(() -> {
            addItemToOffer(itemView.getItem().getId(), 1);
            id.close();
            return true;
        });

        if (x != null) {
            x.setOnClickListener(() -> {
                String str = ctx.getNotificationsManager().getString("quantity") + ": ";

                ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() {
                    @Override
                    public void onTextEntered(String text) {
                        try {
                            int amount = Integer.parseInt(text);
                            // The amount is clamped to the backpack count, so entering 10 with 3
                            // copies adds 3 entries of the id. Non-numeric input adds nothing.
                            amount = (amount <= size) ? amount : size;
                            addItemToOffer(itemView.getItem().getId(), amount);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }, str, String.valueOf(size));

                id.close();
                return true;
            });
        }
    }

    private void updateOffer() {
        // Sends the whole offer every time, with the item list joined into one string, rather than
        // a delta.
        PacketMultiTradeOffer pk = new PacketMultiTradeOffer(player, TextUtil.joinString(this.itemsOffer), goldOffer);
        client.sendTCP(pk);
    }

    /**
     * Appends the id amount times and then sends a single offer update.
     */
    private void addItemToOffer(int id, int amount) {
        for (int i = 0; i < amount; i++)
            this.itemsOffer.add(id);

        updateOffer();
    }

    public String getPlayer() {
        return player;
    }

    /**
     * A name equal to the partner marks the partner as accepted, and any other name is taken as
     * our own accept. A false value changes nothing here; declines are handled by closing in
     * onReceivePacket.
     */
    public void setAccept(String whoHasAccepted, boolean accept) {
        if (accept) {
            if (player.equals(whoHasAccepted)) {
                playerAccepted = true;
                acceptIcon.setTexture(new TextureInfo(CommonPack.UI_CONTROLLS, !GS.isOmega() ? 16 : 0));
            } else {
                weAccepted = true;
                acceptButton.setTextureInfo(new TextureInfo(CommonPack.UI_CONTROLLS, 0));
            }
        }
    }

    public boolean isBothAccepted() {
        return playerAccepted && weAccepted;
    }

    /**
     * Cancels any pending tick so that only one countdown chain runs. countNumber is removed
     * before being re-added so it is never added twice, and the accept button is hidden until the
     * count reaches zero.
     */
    private void resetCounter() {
        ctx.getTaskExecutor().removeTask(this, GameEvent.TickEvent);
        remove(countNumber);
        count = ClientGS.settings.TRADE_CONFIRMATION_TIME;
        countNumber.setNumber(count);

        add(countNumber);
        remove(acceptButton);
    }

    @Override
    protected void closeButtonClicked() {
        // The close button only sends a decline. The window closes when the server's decline comes
        // back through onReceivePacket.
        client.sendTCP(new PacketMultiTradeAccept(getPlayer(), false));
    }

    @Override
    public boolean onEvent(Event event) {
        if (--count > 0) {
            countNumber.setNumber(count);
            ctx.getTaskExecutor().addTask(this, GameEvent.TickEvent, 1000);
        } else {
            remove(countNumber);
            add(acceptButton);
        }

        return false;
    }

    @Override
    public void refresh() {
        close();
    }

    @Override
    public void close() {
        // Any close other than a completed trade tells the server we decline, so the partner's
        // window closes as well.
        if (!acceptSent) {
            client.sendTCP(new PacketMultiTradeAccept(getPlayer(), false));
        }
        entityViewListener.unregisterPacketListener(this);
        // Removing the pending tick keeps onEvent from running after the window has closed.
        ctx.getTaskExecutor().removeTask(this, GameEvent.TickEvent);
        super.close();
    }

    @Override
    public void onReceivePacket(Object object) {
        if (object instanceof PacketMultiTrade) {
            PacketMultiTrade pk = (PacketMultiTrade) object;
            // Every snapshot restarts the countdown, so accepting is possible only after a full
            // wait following the latest change.
            resetCounter();
            ctx.getTaskExecutor().addTask(this, GameEvent.TickEvent, 1000);

            refresh(pk.playerItems, pk.playerGold, pk.ourItems, pk.ourGold, pk.backpackItems, pk.backpackGold);
        } else if (object instanceof PacketMultiTradeAccept) {
            PacketMultiTradeAccept ac = (PacketMultiTradeAccept) object;
            if (ac.accept) {
                setAccept(ac.player, true);
                // The window closes only once both flags are set, and acceptSent stops close from
                // sending a decline.
                if (isBothAccepted()) {
                    acceptSent = true;
                    close();
                }
            } else
                close();
        }
    }
}
