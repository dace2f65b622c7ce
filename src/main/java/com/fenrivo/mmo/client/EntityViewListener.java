/*
 * Callback interface through which entity views and the packet listener reach client game state:
 * the hero, lookup by unique id, map size, outgoing packets, UI actions and per-class packet
 * listener registration.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.entities.Unit;
import com.fenrivo.mmo.common.Sentence;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

public interface EntityViewListener {

    EntityView getEntity(int uniqueId);

    void onChangeWeapon(int weaponNumber0, int weaponNumber1);

    boolean closeForeground();

    void onChooseBuildingPosition(int number);

    boolean isNearHero(V2d position);

    Unit getHero();

    void setHero(Unit unit);

    V2d getMapPixelSize();

    void openMessageInput(String name);

    void sendPacket(Object packet);

    int getCapacity();

    void unregisterPacketListener(PacketListener listener);

    /**
     * Registration is per packet class; EntitiesPacketsListener calls it once for each class it
     * handles.
     */
    void registerPacketListener(Class packetClass, PacketListener listener);

    boolean showConversation(GameContext ctx, ArrayList<Sentence> sentences, ConversationListener conversationListener);
}
