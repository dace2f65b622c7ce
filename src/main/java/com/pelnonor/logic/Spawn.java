package com.pelnonor.logic;

/**
 * Spawn keeps the time (hour and minute) of a spawn and the command to run
 */
class Spawn {
	public int hour;
	public int minute;
	public String[] cmd;

	public Spawn(int hour, int minute, String[] cmd) {
		this.hour = hour;
		this.minute = minute;
		this.cmd = cmd;
	}
}
