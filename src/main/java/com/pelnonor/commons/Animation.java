package com.pelnonor.commons;

import com.solsadex.game.effects.Sound;
import com.fenrivo.mmo.common.util.V2d;

/**
 * One line of animations.list: the frames in textures/animations/<name>.png, each of size, shown
 * frameLength ms apart, at position relative to what shows it.
 */
public class Animation {

	private final String name;
	private final V2d size;
	private final int length;
	private final int frameLength;
	private final V2d position;
	private final boolean loop;
	private final Sound sound;

	public Animation(String name, V2d size, int length, int frameLength, V2d position, boolean loop, Sound sound) {
		this.name = name;
		this.size = size;
		this.length = length;
		this.frameLength = frameLength;
		this.position = position;
		this.loop = loop;
		this.sound = sound;
	}

	public String getName() {
		return name;
	}

	public V2d getSize() {
		return size;
	}

	public int getLength() {
		return length;
	}

	public int getFrameLength() {
		return frameLength;
	}

	public V2d getPosition() {
		return position;
	}

	public boolean isLoop() {
		return loop;
	}

	public Sound getSound() {
		return sound;
	}
}
