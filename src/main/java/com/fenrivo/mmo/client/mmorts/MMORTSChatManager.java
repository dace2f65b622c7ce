package com.fenrivo.mmo.client.mmorts;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.ft.FTChatManager;

/**
 * The MMORTS HUD chat: the FT chat, whose lines the Scenario both sends from and is told about.
 */
public class MMORTSChatManager extends FTChatManager {

    public MMORTSChatManager(GameContext ctx, Gravepack gravepack, Scenario scenario) {
        super(ctx, gravepack, scenario, scenario);
    }
}
