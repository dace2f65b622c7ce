/*
 * Contract for the in-game HUD that the client drives: it opens and closes windows and the player
 * and building views, and exposes the minimap, fire, zoom and toolbox controls, the gravepack and
 * the chat manager. Life, ammo, message-count and weapon updates are pushed into it.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

public interface GUI {

	ArrayList<V2d> getJoystickParameters();
	
	void resize(V2d V2d);
	
	void openWindow(String window);

	boolean close();

	MiniMap getMiniMap();

	Button getFireButton();

	void onWindowOpened();

	int getMargin();

	Gravepack getGravepack();

	Button getZoomIn();
	
	Button getZoomOut();

	Toolbox getToolbox();

	void setHero(EntityView V2d);

	void updatePlayerLife(int playerLife);
	
	void updateFollowerLife(int followerId, int lifePercent);
	
	ChatManager getChatManager();

	int getMiniMapBorder();

	/**
	 * Takes the hero's equipment as a list of integer ids, plus a building id string.
	 */
	void openPlayerView(final EntityView heroView, ArrayList<Integer> equipment, String buildingId);

	void onWindowClosed();

	void fling(V2d coord1, V2d coord2);

	void showEditButton(boolean editMode);

	void setAmmoCount(int ammo);

	void onChangeWeapon(Item item, int ammo);

	void updateSettings(EntityView entityView);

    void updateMessagesCount(int amount, boolean animate);

    void showZoomButtons(boolean show);
    
    void openBuildingView(String header, String description, ArrayList<Integer> item, HashMap<Integer, Integer> materials);


	void hideTextInput();
}
