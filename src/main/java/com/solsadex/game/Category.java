/*
 * Shared integer codes for joystick directions, window or action categories, and tool panel
 * buttons. Values repeat across groups: CHAT equals PVP at 1, and NOTIFY equals TRADE at 4. A code
 * therefore has meaning only within its group.
 */
package com.solsadex.game;

public interface Category {

	int JOYSTICK_RIGHT = 0;
	int JOYSTICK_LEFT = 1;
	int JOYSTICK_DOWN = 2;
	int JOYSTICK_UP = 3;
    
    int BACKPACK      = 0;
    int PVP           = 1;
    int QUEST         = 2;
    int REMOVE_FRIEND = 3;
    int TRADE         = 4;
    int INFO          = 5;
    int REPAIR        = 6;
    int ADD_TO_CLAN   = 7;
    int SELL          = 8;
    int UPGRADE       = 9;
    int BUILDING_STORAGE = 11;
    int CHAT          = 1;
    int PRIVATE_CHAT  = 10;
    int NOTIFY = 4;

    //toolpanel
	int TOOLBOX_BUTTON = 0;
	int FRIENDS = 3;
	int ADD_FRIEND = 2;
	int CRAFT = 13;
	int WAIT = 12;
	int ADD_CLAN_GOLD = 14;
	int GO_AWAY = 15;
	int ALLY_CLAN = 22;
}
