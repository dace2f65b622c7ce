package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.Gravepack;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.impl.MiniMap;
import com.solsadex.game.view.layer.LayerManager;

import java.util.ArrayList;

/**
 * The HUD of one game flavour (FTGUI, AlphaGUI, OmegaGUI). Scenario creates it, calls init once,
 * takes the mini map, fire and zoom buttons, toolbox, gravepack and chat manager from it, and
 * hands it the packets and window changes that the HUD shows.
 */
public interface GUI {

	/**
	 * Creates the controls on the layer manager's layers; nothing is placed before resize.
	 */
	void init(GameContext ctx, LayerManager layerManager, Scenario scenario);

	/**
	 * Lays the controls out for the screen size; UIHelper's icon size is set already.
	 */
	void resize(V2d screenSize);

	void release();

	/**
	 * Closes the topmost window the HUD opened; false when none was open.
	 */
	boolean close();

	MiniMap getMiniMap();

	Button getFireButton();

	Button getZoomIn();

	Button getZoomOut();

	Backpack getBackpack();

	Gravepack getGravepack();

	ChatManager getChatManager();

	Toolbox getToolbox();

	/**
	 * Nine points for the joystick: its size, then up, down, right, left and the four corners.
	 */
	ArrayList<V2d> getJoystickParameters();

	/**
	 * The height the HUD takes at the top of the screen.
	 */
	int getMargin();

	int getMiniMapBorder();

	void updateQuestLog(boolean show);

	void updateMessagesCount(int count, boolean windowOpened);

	/**
	 * Null when the hero holds no weapon.
	 */
	void onChangeWeapon(Item item);

	/**
	 * A negative count shows no number.
	 */
	void setAmmoCount(int count);

	void openPlayerView(EntityView entityView, ArrayList<Integer> items);

	void openCraftingWindow(ArrayList<CraftedItem> craftedItems, ArrayList<Integer> backpackItems);

	void hideTextInput();

	void showBuildingInfo(MMONetwork.PacketBuildingInfoV3 buildingInfo);

	void showBuildingInfo(MMONetwork.PacketBuildingInfoV4 buildingInfo);

	void updatePlayerLife(int life);

	void updateLifeParameters(ArrayList<Integer> values);

	void onWindowOpened();

	void onWindowClosed();
}
