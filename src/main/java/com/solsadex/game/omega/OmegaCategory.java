package com.solsadex.game.omega;

/**
 * Frame numbers in the OmegaPack.BUTTONS sheet (action buttons and the separator); the values
 * are not contiguous, and SEPARATOR and CLOSE share frame 12.
 */
public interface OmegaCategory {
	final static int PUT_ON = 0;
	final static int TAKE_OFF = 1;
	final static int DROP = 2;
	final static int SCAVENGE = 3;
	final static int LOOK = 4;
	final static int PLUS = 5;
	final static int PUT_ON_WEAPON1 = 8;
	final static int PUT_ON_WEAPON2 = 9;
	final static int SEPARATOR = 12;
	final static int USE = 11;
	final static int CLOSE = 12;
}
