/*
 * Declares named int constants for omega categories, implicitly public static final.
 */
package com.fenrivo.mmo.client.omega;

public interface OmegaCategory {

	int PUT_ON = 0;
	int TAKE_OFF = 1;
	int DROP = 2;
	int SCAVENGE = 3;
	int LOOK = 4;
	int PLUS = 5;
	int USE = 11;
	int CLOSE = 12;
	int SEPARATOR = 12;
	int PUT_ON_WEAPON1 = 8;
	int PUT_ON_WEAPON2 = 9;

}
