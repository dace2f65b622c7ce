/*
 * Lists the five setting kinds used in the network package.
 */
package com.fenrivo.mmo.common.network;

public enum SettingsType {
	PLAYER_LEVEL,
	SOUNDTRACK,
	MAX_ZOOM_OUT,
	MODERATOR,
	MAP_EDITOR,
}
