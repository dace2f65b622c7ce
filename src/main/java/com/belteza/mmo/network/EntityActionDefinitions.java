/*
 * Four entity actions usable wherever EntityAction is expected.
 */
package com.belteza.mmo.network;

import com.solsadex.game.model.EntityAction;

public enum EntityActionDefinitions implements EntityAction {
  STOP,
  DEATH,
  ATTACK,
  MOVE,
}
