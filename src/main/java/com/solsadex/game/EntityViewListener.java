/*
 * Callback interface through which entity views reach client-side game state and UI services. The
 * state covers the hero and entities looked up by id, map sizes, clan, level, perks, quest log,
 * animations and the network Client. The UI services cover the backpack, conversations, building
 * placement and weapon changes. Callers can also attach packet listeners per packet type.
 */
package com.solsadex.game;

import com.esotericsoftware.kryonet.Client;
import com.pelnonor.commons.AnimationsManager;
import com.pelnonor.commons.ConversationListener;
import com.pelnonor.commons.EntityView;
import com.pelnonor.logic.Perk;
import com.fenrivo.mmo.common.Sentence;
import com.solsadex.game.model.entities.Unit;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

public interface EntityViewListener {

	public void setCurrentEntity(EntityView currentEntity);

	public ClanClientInfo getClan();

	public int getLevel();

	public BuildingDescription getBuildingsDescription();

	public void onChooseBuildingPosition(int sbid);

	public void onChangeWeapon(int ordinal);

	/**
	 * Listeners are keyed by packet Class. unregisterPacketListener takes only the class, so
	 * removal is done by packet type and not by listener instance.
	 */
	public void registerPacketListener(@SuppressWarnings("rawtypes") Class clazz, PacketListener packetListener);

	public void unregisterPacketListener(
			@SuppressWarnings("rawtypes") Class clazz);

	public V2d getVisibleMapSize();

	public V2d getMapPixelSize();

	public Unit getHero();

	public void openBackpack();

	public void showConversation(GameContext ctx2, ArrayList<Sentence> sentences,
			ConversationListener conversationListener);

	public EntityView getEntity(int id);

	public boolean isNearHero(V2d position);

	public HashMap<Integer, String> getQuestLog();

	public boolean closeForeground();

	public Client getClient();

	public HashMap<Integer, Perk> getPerks();

	public AnimationsManager getAnimationsManager();

}
