/*
 * Drives the game's windows (a building storage, a shop and a multi-trade window) on a
 * LayerManager sized 1280x720, and checks which items they show and which item packets they send.
 * Each test starts from setUp: the static game type and settings, a context whose notifications
 * are recorded and whose effects do nothing, and 130 items in the item manager. A tap is a UI
 * event at a playable's sprite position, with the world point 1000 to the right. The windows send
 * their packets to the TestContexts listener, while the trade's client records what goes over TCP.
 */
package com.fenrivo.mmo.client.windows;

import static org.junit.Assert.assertEquals;

import com.esotericsoftware.kryonet.Client;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.ClientSettings;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.TestContexts;
import com.fenrivo.mmo.client.effects.NotificationsManager;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.view.layer.Layer;
import com.fenrivo.mmo.client.view.layer.LayerManager;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.common.GAME;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.task.TaskExecutor;
import com.fenrivo.mmo.common.util.V2d;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

/**
 * The windows on a 1280x720 screen in FT: 128 px slots, 20 items a page. Touches are given at
 * the middle of what they hit, the world shifted 1000 to the right.
 */
public class GameWindowTest {
    /**
     * This list holds the text of each notification shown, in order. getString returns its key, so
     * the entries are keys such as NOT_ENOUGH_MONEY.
     */
    private final ArrayList<String> notifications = new ArrayList<>();
    private GameContext ctx;
    private LayerManager layers;
    private final ClientItemManager items = new ClientItemManager();
    private final TestContexts.Listener scenario = new TestContexts.Listener();
    private final ArrayList<Object> sent = new ArrayList<>();
    /**
     * This kryonet Client only records each packet in sendTCP, so nothing goes over the network
     * and the trade tests can count what it would send.
     */
    private final Client client = new Client() {
        @Override
        public int sendTCP(Object packet) {
            sent.add(packet);
            return 0;
        }
    };

    @Before
    public void setUp() {
        GS.gameType = GAME.MMO;
        ClientGS.settings = new ClientSettings();
        // The context returns these services for any listener call whose return type they fit, so
        // notifications are recorded and effects are ignored.
        ctx = TestContexts.create(new NotificationsManager() {
            public void showNotification(String notification, int type) {
                notifications.add(notification);
            }

            public String getString(String key) {
                return key;
            }
        }, new com.fenrivo.mmo.client.effects.EffectsManager() {
            public void playSound(String sound) {
            }

            public void playMusic(java.util.List<String> music) {
            }

            public void vibrate(int ms) {
            }
        });
        layers = new LayerManager(ctx);
        layers.setScreenSize(new V2d(1280, 720));
        for (int id = 1; id <= 130; id++) {
            // Each line is tab-separated: the id, "item" plus the id, "x", then the id again. This
            // gives items 1 to 130 for the windows to look up.
            items.addItem(id + "\titem" + id + "\tx\t" + id);
        }
    }

    /**
     * The range is inclusive at both ends, so ids(101, 125) has 25 entries.
     */
    private static ArrayList<Integer> ids(int from, int to) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int id = from; id <= to; id++) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * Returns the ids of the ItemViews on the window layer, sorted so the order of adding does not
     * matter.
     */
    private ArrayList<Integer> shownItems() {
        ArrayList<Integer> shown = new ArrayList<>();
        for (Playable playable : layers.getWindowLayer().getContainedPlayables()) {
            if (playable instanceof ItemView) {
                shown.add(((ItemView) playable).getItem().getId());
            }
        }
        shown.sort(null);
        return shown;
    }

    /**
     * Taps the last playable of the layer drawn with that texture frame.
     */
    private void tap(Layer layer, Pack pack, int frame) {
        // When several playables match, the last one in the layer is tapped.
        Playable hit = null;
        for (Playable playable : layer.getContainedPlayables()) {
            if (playable.getSpriteModel().getTextureInfo() != null && playable.getSpriteModel().getTextureInfo().getPack() == pack
                    && playable.getSpriteModel().getTextureInfo().getPosition() == frame) {
                hit = playable;
            }
        }
        V2d position = hit.getSpriteModel().getPosition().toV2d();
        layers.onEvent(new UIEvent(0, position, V2d.add(position, 1000, 0)));
    }

    /**
     * An id that is not shown leaves the layers untouched.
     */
    private void tapItem(int id) {
        for (Playable playable : layers.getWindowLayer().getContainedPlayables()) {
            if (playable instanceof ItemView && ((ItemView) playable).getItem().getId() == id) {
                V2d position = playable.getSpriteModel().getPosition().toV2d();
                layers.onEvent(new UIEvent(0, position, V2d.add(position, 1000, 0)));
                return;
            }
        }
    }

    /**
     * The trade window the Scenario opens on the server's first PacketMultiTrade: "two" offers
     * item 5, we hold items 1 to 3 and offer nothing yet. Later packets reach it as its listener.
     */
    private MultiTradeWindow trade() {
        // The window is given a fresh TaskExecutor in the context before it is built.
        ctx.setTaskExecutor(new TaskExecutor());
        return new MultiTradeWindow(ctx, "two", client, items, ids(5, 5), 0, new ArrayList<>(), 0, ids(1, 3), 100,
                scenario.windows(), scenario.entities());
    }

    private void assertLastAction(ItemAction action, int itemId, int itemIdx, int count) {
        // Only the listener's last packet is checked, field by field, against the action's
        // ordinal, the item id, the index and the count.
        MMONetwork.PacketItemAction last = (MMONetwork.PacketItemAction) scenario.packets.get(scenario.packets.size() - 1);
        assertEquals(action.ordinal(), last.actionId);
        assertEquals(itemId, last.itemId);
        assertEquals(itemIdx, last.itemIdx);
        assertEquals(count, last.count);
    }

    @Test
    public void aStoragePagesItsItemsAndTakesFromTheShownPage() {
        // The storage holds 25 items, 101 to 125, and a page holds 20, so the first page shows 101
        // to 120.
        new BuildingStorage(ctx, items, scenario.entities(), scenario.windows(), ids(101, 125), new ArrayList<>(), 30, 5);
        assertEquals(ids(101, 120), shownItems());

        // Frame 4 of UI_CONTROLLS turns to the next page. Pressed again on the last page it stays
        // there, so 121 to 125 remain.
        tap(layers.getWindowLayer(), CommonPack.UI_CONTROLLS, 4);
        assertEquals(ids(121, 125), shownItems());
        tap(layers.getWindowLayer(), CommonPack.UI_CONTROLLS, 4);
        assertEquals(ids(121, 125), shownItems());

        tapItem(123);
        // Action button 7 on the popup stores item 123 with index 22 (123 - 101, its place among
        // the 25) and count -1. The shown page does not change after sending.
        tap(layers.getPopupLayer(), CommonPack.ACTION_BUTTONS, 7);
        assertLastAction(ItemAction.STORE, 123, 22, -1);
        assertEquals(ids(121, 125), shownItems());

        // Frame 5 goes back a page, and the first page is now expected to show item 123 along with
        // 101 to 120.
        tap(layers.getWindowLayer(), CommonPack.UI_CONTROLLS, 5);
        ArrayList<Integer> shown = ids(101, 120);
        shown.add(123);
        assertEquals(shown, shownItems());
    }

    @Test
    public void aShopSellsWhatGoldPaysForAndBuysFromTheBackpack() {
        // There are 100 gold. The shop offers items 2 and 3 at prices 60 and 500, and the backpack
        // holds item 1 at 20.
        new ShopView(ctx, scenario.windows(), scenario.entities(), items, 100, ids(1, 1), ids(2, 3), new ArrayList<>(java.util.Arrays.asList(20)),
                new ArrayList<>(java.util.Arrays.asList(60, 500)), 1);
        assertEquals(ids(1, 3), shownItems());

        // Item 3 costs 500 against 100 gold, so button 0 refuses it with a notification and sends
        // nothing.
        tapItem(3);
        tap(layers.getPopupLayer(), CommonPack.ACTION_BUTTONS, 0);
        assertEquals(0, scenario.packets.size());
        assertEquals("NOT_ENOUGH_MONEY", notifications.get(0));

        // Item 2 costs 60. The first purchase sends TAKE at index 0 with count 1 and leaves 40
        // gold, so the second is refused.
        tapItem(2);
        tap(layers.getPopupLayer(), CommonPack.ACTION_BUTTONS, 0);
        assertLastAction(ItemAction.TAKE, 2, 0, 1);
        tapItem(2);
        tap(layers.getPopupLayer(), CommonPack.ACTION_BUTTONS, 0);
        assertEquals("NOT_ENOUGH_MONEY", notifications.get(1));

        tapItem(1);
        // Button 1 sells backpack item 1. It leaves the shown items at once, and the packet total
        // stays at two.
        tap(layers.getPopupLayer(), CommonPack.ACTION_BUTTONS, 1);
        assertLastAction(ItemAction.STORE, 1, 0, 1);
        assertEquals(ids(2, 3), shownItems());
        assertEquals(2, scenario.packets.size());
    }

    @Test
    public void aChangedOfferTakesBackTheOtherPlayersAcceptance() {
        MultiTradeWindow window = trade();
        window.onReceivePacket(new MMONetwork.PacketMultiTradeAccept("two", true));
        // two swaps its item 5 for item 4: the server clears both acceptances and sends the new state
        window.onReceivePacket(new MMONetwork.PacketMultiTrade("two", ids(4, 4), 0, new ArrayList<>(), 0, ids(1, 3), 100));
        // The acceptance from "one" comes after the changed offer has withdrawn two's earlier one.
        // So the trade stays open, items 1 to 4 are still shown and nothing goes over the client.
        window.onReceivePacket(new MMONetwork.PacketMultiTradeAccept("one", true));
        assertEquals(ids(1, 4), shownItems());
        assertEquals(0, sent.size());
    }

    @Test
    public void bothAcceptingClosesTheTradeWithoutDecliningIt() {
        MultiTradeWindow window = trade();
        window.onReceivePacket(new MMONetwork.PacketMultiTradeAccept("two", true));
        // Acceptances from both sides with no offer change between them close the window, so no
        // items remain and nothing is sent over the client.
        window.onReceivePacket(new MMONetwork.PacketMultiTradeAccept("one", true));
        assertEquals(new ArrayList<Integer>(), shownItems());
        assertEquals(0, sent.size());
    }
}
