package com.fenrivo.mmo.client.mmorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.ClientSettings;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.TestContexts;
import com.fenrivo.mmo.client.effects.NotificationsManager;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.view.layer.LayerManager;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.common.GAME;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import org.junit.Test;

import java.util.ArrayList;

public class MMORTSBackGUITest {

    @Test
    public void theBackGUIOpensOnItsTabAndSwitchesTab() {
        GS.gameType = GAME.MMORTS;
        ClientGS.settings = new ClientSettings();
        NotificationsManager texts = new NotificationsManager() {
            public void showNotification(String notification, int type) {
            }

            public String getString(String key) {
                return key;
            }
        };
        GameContext ctx = TestContexts.create(texts, new V2f(100, 20));
        LayerManager layers = new LayerManager(ctx);
        layers.setScreenSize(new V2d(1280, 720));
        TestContexts.Listener scenario = new TestContexts.Listener();
        MMORTSBackGUI backGUI = new MMORTSBackGUI(ctx, scenario.windows(), scenario.entities(), new ClientItemManager(), null, "hero");

        backGUI.setCurrentTabNum(4);
        backGUI.show();
        assertTrue(backGUI.isVisible());
        assertEquals(1, scenario.windowsOpen);
        ArrayList<Button> tabs = new ArrayList<>();
        for (Playable playable : layers.getWindowLayer().getContainedPlayables()) {
            if (playable.getSpriteModel().getTextureInfo() != null && playable.getSpriteModel().getTextureInfo().getPack() == CommonPack.TAB_BUTTONS) {
                tabs.add((Button) playable);
            }
        }
        assertEquals(6, tabs.size());
        assertEquals(1, tabs.get(4).getSpriteModel().getTextureInfo().getPosition());
        assertTrue(scenario.packetListeners.containsKey(MMONetwork.PacketQuestLog.class));

        V2d crafting = tabs.get(3).getSpriteModel().getPosition().toV2d();
        assertTrue(layers.onEvent(new UIEvent(0, crafting, new V2d(crafting.getX() + 1000, crafting.getY()))));
        assertEquals(1, tabs.get(3).getSpriteModel().getTextureInfo().getPosition());
        assertEquals(2, tabs.get(4).getSpriteModel().getTextureInfo().getPosition());
        assertFalse(scenario.packetListeners.containsKey(MMONetwork.PacketQuestLog.class));
        assertTrue(scenario.packetListeners.containsKey(MMONetwork.PacketCraftList.class));

        backGUI.close();
        assertFalse(backGUI.isVisible());
        assertEquals(0, scenario.windowsOpen);
        assertTrue(layers.getWindowLayer().getContainedPlayables().isEmpty());
        assertTrue(scenario.packetListeners.isEmpty());
    }
}
