package com.solsadex.game.model.ui;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.effects.StandardSoundDefinitions;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.view.texture.TextureInfo;

/**
 * An icon that takes taps. A tap (UIEvent type 0) inside its requested size runs the click
 * listener, a long press (type 2) the long click listener; the click sound plays first. A
 * shiftable button is hit-tested on the map (the shifted position), the others on the screen.
 * Children get the tap the button's listener leaves (an item view on it takes every tap it gets).
 */
public class Button extends Icon {

	public static final int CLICK = 0;
	public static final int LONG_CLICK = 2;

	private OnClickListener onClickListener;
	private OnClickListener onLongClickListener;
	private Sound clickSound = StandardSoundDefinitions.CLICK;

	public Button(GameContext ctx, TextureInfo textureInfo) {
		this(ctx, textureInfo, V2d.V0, false);
	}

	public Button(GameContext ctx, TextureInfo textureInfo, V2d position) {
		this(ctx, textureInfo, position, false);
	}

	/**
	 * relative false places the button on the screen whatever it is added to.
	 */
	public Button(GameContext ctx, TextureInfo textureInfo, boolean relative) {
		this(ctx, textureInfo, V2d.V0, false);
		spriteModel.setContainsRelativePositioning(relative);
	}

	public Button(GameContext ctx, TextureInfo textureInfo, V2d position, boolean shiftable) {
		super(ctx, textureInfo, position, shiftable);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnLongClickListener(OnClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}

	/**
	 * null clicks silently.
	 */
	public void setClickSound(Sound clickSound) {
		this.clickSound = clickSound;
	}

	/**
	 * The size drawn and hit-tested.
	 */
	public void setSize(V2d size) {
		spriteModel.setRequestedSize(size);
	}

	public void setTextureInfo(TextureInfo textureInfo) {
		setTexture(textureInfo);
	}

	public void remove(Playable playable) {
		playables.remove(playable);
	}

	public void removeAllPlayables() {
		playables.clear();
	}

	/**
	 * Plays the click sound and runs the click listener; true when the listener used the click.
	 */
	public boolean click() {
		return run(onClickListener, true);
	}

	/**
	 * Runs the click listener without a sound, as if the button had been clicked.
	 */
	public boolean trigger() {
		return run(onClickListener, false);
	}

	private boolean run(OnClickListener listener, boolean sound) {
		if (listener == null) {
			return false;
		}
		if (sound && clickSound != null) {
			ctx.getEffectsManager().playSound(clickSound);
		}
		return listener.onClick();
	}

	@Override
	public boolean onEvent(Event event) {
		int type = event.getEventType();
		if ((type == CLICK || type == LONG_CLICK) && event instanceof UIEvent && isHit((UIEvent) event)
				&& run(type == CLICK ? onClickListener : onLongClickListener, true)) {
			return true;
		}
		return super.onEvent(event);
	}

	private boolean isHit(UIEvent event) {
		V2d point = spriteModel.isShiftable() ? event.getShiftedPosition() : event.getPosition();
		return Calculator.contains(spriteModel.getPosition(), spriteModel.getRequestedSize(), point);
	}
}
