/*
 * Client-side view of one game unit. It builds the unit's sprite, life bar, optional mana bar,
 * name label and overlay icons from its tile position, then swaps textures and animation modifiers
 * as walk, stop, attack, death, startWorking and setTarget are called. init must run after the
 * texture, the animation names and the animations manager are set, because it creates the sprite
 * model that every later state change edits. A stop or attack requested while a walk is still
 * moving is held in nextState and applied when an event of type 11 arrives. Events of type 0 drive
 * a context menu whose actions come from, and are executed through, the ContextMenuListener.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.GAME;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.MissileType;
import com.pelnonor.logic.ShowLifeBar;
import com.pelnonor.logic.SoundDefinitions;
import com.pelnonor.logic.UnitStateDefinitions;
import com.pelnonor.logic.WeaponType;
import com.pelnonor.logic.WorkType;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.PlayableEntity;
import com.solsadex.game.TexturePack;
import com.solsadex.game.UIHelper;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.GameEvent;
import com.solsadex.game.event.RemovePlayableEvent;
import com.solsadex.game.event.SpellEndEvent;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Entity;
import com.solsadex.game.model.EntityType;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.UnitState;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.LifeBar;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.model.impl.PositionModifier3;
import com.solsadex.game.view.texture.Direction;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View representation of any unit in the game.
 */
public abstract class EntityView extends PlayableEntity implements Runnable {
	/**
	 * Static, so it is shared by every view: while it is true, a click on any unit closes that
	 * unit's buttons instead of opening its menu. It is set in displayContextMenu and reset in
	 * clearContextButtons.
	 */
	public static boolean contextMenuShown = false;

	/**
	 * Names of extra animations joined by '&'. init splits them, so "a&b" creates two animation
	 * icons.
	 */
	protected String animation;
	/**
	 * Missile fired by run() at the middle frame of the attack animation. DEFAULT means
	 * forceUnitState sets no frame action, so no missile is fired.
	 */
	protected MissileType missileType;
	/**
	 * Offset added to the life bar, name label, target icon, context buttons and click box for
	 * sprites not drawn around their own centre.
	 */
	protected V2d center;
	/**
	 * Pixel position of the sprite, derived from the tile position in init and in walk.
	 */
	protected V2d viewPosition;
	private V2d iconPosition;
	/**
	 * Current animation state. It is compared in changeUnitState so that an unchanged state and
	 * direction do not restart the animation.
	 */
	protected UnitState state = UnitStateDefinitions.STOP;
	protected Direction direction = Direction.S;
	/**
	 * Deferred state, written by stop() or attack() while a position modifier is active, and
	 * consumed once in onEvent.
	 */
	private UnitStateDefinitions nextState;
	private Direction nextDirection;
	/**
	 * Passed to the attack animation modifier only when set. setAttackSound builds it with a
	 * single entry.
	 */
	protected HashMap<Sound, Integer> attackSound = null;
	protected Sound deathSound = SoundDefinitions.DEATH;
	protected Sound stopSound = null;
	protected ArrayList<String> composition;
	protected String spec;
	protected boolean walkWithWeapon;
	protected ArrayList<Button> contextButtons = new ArrayList<Button>();
	/**
	 * -1 means no level, and updateLabel then omits the "(level)" part.
	 */
	protected Integer level = -1;
	/**
	 * Requested square sprite size in pixels. -1 keeps the texture's own size.
	 */
	protected int resize = -1;
	protected String clanName;
	private int speed;
	private String UId;
	private ContextMenuListener contextMenuListener;
	protected EntityView target;
	protected int range;
	protected Icon rangeIcon;
	/**
	 * Handed to the attack animation modifier on every switch to ATTACK.
	 */
	protected int pauseTime = -1;
	/** number of pixels to count life bar from center of unit */
	protected int hpBarMargin = 32;
	/** for non 32x32 units center texture in tile */
	protected boolean centerTexture = false;
	/**
	 * Must be set before init, castSpell or showStateIcon, since they create animation icons
	 * through it.
	 */
	protected AnimationsManager animationsManager;
	/** show life bar always or only after click */
	protected ShowLifeBar showLifeBar = ShowLifeBar.SHOW;
	private Icon targetIcon;
	/**
	 * Created lazily by setMana the first time maxMana is positive.
	 */
	protected ManaBar manaBar;
	private TextureInfo iconTextureInfo;
	/**
	 * Set by hideLabel. updateLabel then stops creating or updating the name label.
	 */
	private boolean noLabel;
	protected Icon questIcon;
	protected boolean displayOnMiniMap = true;
	protected WorkType currentWorkType;
	/**
	 * Grid row of the first context button. Each later row adds one spacing below it.
	 */
	protected int contextMenuStartRow = 1;
	/**
	 * Extra pixel shift added to viewPosition in init, after the centring step.
	 */
	protected V2d texturePosition;
	private String specialCharacters;
	protected TextLabel nameLabel;
	/**
	 * Overrides the default click box, which is three quarters of the sprite size.
	 */
	private V2d clickSize;
	/**
	 * Icons laid out in a row by updateStateIcons. They are removed when their SpellEndEvent is
	 * handled.
	 */
	private ArrayList<Icon> stateIcons = new ArrayList<Icon>();

	public EntityView(GameContext ctx) {
		super(ctx);
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}

	@Override
	public void init() {
		// Centred textures use SpriteModel's conversion, shifted 16 pixels down except in OMEGA.
		// Other textures sit in the middle of their view size: tile (3,4) with a 32x32 view gives
		// (96,128)+(16,16) = (112,144).
		if (centerTexture) {
			viewPosition = SpriteModel.toSpriteModelPosition(position);
			if (LogicGS.gameType != GAME.OMEGA) {
				viewPosition.add(0, 16);
			}
		} else {
			viewPosition = V2d.mul(position, 32);
			viewPosition.add(V2d.div(this.getViewSize(), 2));
		}
		if (texturePosition != null)
			viewPosition.add(texturePosition);

		// Calls the subclass for the STOP texture, since state starts as STOP. A null result gives
		// a sprite with no texture.
		textureInfo = getTextureInfo(getUnitState());

		if (textureInfo != null) {
			spriteModel = new SpriteModel(textureInfo, viewPosition);
		} else {
			spriteModel = new SpriteModel(viewPosition);
		}
		if (resize != -1) {
			spriteModel.setRequestedSize(new V2d(resize));
		}

		if (animation != null) {
			// Each name is resolved separately, so animationsManager must not be null when
			// animation is set.
			String[] animations = animation.split("&");
			for (int i = 0; i < animations.length; i++) {
				Icon animation = animationsManager.createAnimation(animations[i]);
				playables.add(animation);
			}
		}
		// Alpha and omega games put the life bar 24 pixels down. Others use hpBarMargin, 32 unless
		// a subclass changes it.
		lifeBar = new LifeBar(ctx, 7);
		lifeBar.setPosition(new V2d(0, LogicGS.isAlphaOrOmega() ? 24 : hpBarMargin));
		if (center != null) {
			lifeBar.getSpriteModel().getPosition().add(center);
		}
		// With SHOW_AFTER_CLICK the bar exists but is only added by displayContextMenu.
		if (showLifeBar == ShowLifeBar.SHOW) {
			playables.add(lifeBar);
		}
		if (iconTextureInfo != null) {
			// The icon position is copied into a new V2d, so later changes to iconPosition do not
			// move the icon.
			Icon ic = new Icon(ctx, iconTextureInfo, new V2d(iconPosition));
			playables.add(ic);
		}
	}

	protected Direction getDirection() {
		return direction;
	}

	public UnitState getUnitState() {
		return state;
	}

	/**
	 * Always restarts from frame 0, even when state and direction are unchanged. setTarget and
	 * startWorking rely on this to replay or restore an animation.
	 */
	protected void forceUnitState(UnitState state, Direction direction) {
		boolean animationLoop = false;
		this.state = state;
		this.direction = direction;
		spriteModel.setTextureNumber(0);
		spriteModel.setTextureInfo(getTextureInfo(state));
		// A single-frame texture has nothing to animate, so both modifiers are dropped, which also
		// stops any walk movement.
		if (spriteModel.getTextureInfo().getLength() == 1) {
			spriteModel.setAnimateModifier(null);
			spriteModel.setPositionModifier(null);
		} else {
			// Every multi-frame state loops except DEATH, which plays once and stays on its last
			// frame.
			if (state != UnitStateDefinitions.DEATH) {
				animationLoop = true;
			}
			// Only WALK keeps the position modifier. Switching to any other animated state ends
			// the movement.
			if (state != UnitStateDefinitions.WALK && spriteModel.getPositionModifier() != null) {
				spriteModel.setPositionModifier(null);
			}
			int l = getAnimationFrameLength(state);
			if (spriteModel.getAnimationModifier() == null) {
				// An existing modifier is reused: its frame duration and loop flag are reset, and
				// its frame action and sound are cleared so that an earlier attack's missile or
				// sound does not carry over.
				spriteModel.setAnimateModifier(new AnimationModifier(ctx, l, animationLoop));
			} else {
				((AnimationModifier) spriteModel.getAnimationModifier()).setFrameDuration(l);
				((AnimationModifier) spriteModel.getAnimationModifier()).setLoop(animationLoop);
				((AnimationModifier) spriteModel.getAnimationModifier()).setFrameAction(-1, null);
				((AnimationModifier) spriteModel.getAnimationModifier()).setNullSound();
			}
			// For ATTACK, a non-DEFAULT missile sets run() as the frame action at half the frame
			// count. With 8 frames the missile is launched at frame 4.
			if (state == UnitStateDefinitions.ATTACK) {
				if (attackSound != null) {
					((AnimationModifier) spriteModel.getAnimationModifier()).setSound(attackSound);
				}
				((AnimationModifier) spriteModel.getAnimationModifier()).setPauseTime(pauseTime);
				// Skipped for DEFAULT missiles, so no run() callback fires and no Missile is
				// created.
				if (missileType != MissileType.DEFAULT) {
					((AnimationModifier) spriteModel.getAnimationModifier()).setFrameAction(
							spriteModel.getTextureInfo().getLength() / 2, this);
				}
			}
		}
	}

	/**
	 * Does nothing when both state and direction already match, so repeated calls do not restart
	 * the animation.
	 */
	protected void changeUnitState(UnitState state, Direction direction) {
		if (this.state != state || this.direction != direction) {
			// Logs only for ids below 10 entering ATTACK.
			if (getId() < 10 && state == UnitStateDefinitions.ATTACK) {
				L.d(this, "attack!");
			}
			forceUnitState(state, direction);

		}
	}

	/**
	 * Frame duration passed to AnimationModifier. Subclasses may override it per state; here it is
	 * 100 for every state.
	 */
	public int getAnimationFrameLength(UnitState state) {
		return 100;
	}

	/**
	 * Clears any work, so a later deferred state is no longer blocked by currentWorkType.
	 */
	public void walk(V2d position) {
		currentWorkType = null;
		boolean teleport = false;
		// A distance above 2, as computed by Calculator.calcDistance, is treated as a jump: the
		// sprite is placed directly in STOP state instead of animating a walk.
		if (Calculator.calcDistance(this.position, position) > 2) {
			teleport = true;
		}
		Direction direction = Direction.getDirection(this.position, position);
		// The logical position is updated at once, even though the sprite only reaches it when
		// PositionModifier3 finishes.
		this.position = position;

		V2d newPosition = SpriteModel.toSpriteModelPosition(position);
		if (LogicGS.gameType != GAME.OMEGA)
			newPosition.add(0, 16);
		if (!teleport) {
			// The WALK state is set before the modifier is installed, because forceUnitState
			// removes the position modifier for any state other than WALK.
			changeUnitState(UnitStateDefinitions.WALK, direction);
			spriteModel.setPositionModifier(new PositionModifier3(newPosition, speed, this, ctx));
		} else {
			spriteModel.setPositionModifier(null);
			changeUnitState(UnitStateDefinitions.STOP, direction);
			spriteModel.setPosition(newPosition);
		}
		this.viewPosition = newPosition;
	}

	/**
	 * Stops unit immediately or stores the stop as next state to apply after
	 * the current movement ends.
	 */
	public void stop() {
		// No movement is running, so the stop applies at once. Otherwise it waits for the event of
		// type 11 in onEvent.
		if (spriteModel.getPositionModifier() == null) {
			changeUnitState(UnitStateDefinitions.STOP, direction);
		} else {
			nextState = UnitStateDefinitions.STOP;
			nextDirection = direction;
		}
	}

	public void attack(Direction direction) {
		// The same deferral as stop(). An attack during a walk starts only after the walk ends.
		if (spriteModel.getPositionModifier() == null) {
			if (getId() < 10) {
				L.d(this, "change unit state attack");
			}
			changeUnitState(UnitStateDefinitions.ATTACK, direction);
		} else {
			nextState = UnitStateDefinitions.ATTACK;
			nextDirection = direction;
		}
	}

	public void death(boolean playSound) {
		// Buttons are cleared first so that a dead unit leaves no open menu.
		clearContextButtons();
		if (playSound) {
			ctx.getEffectsManager().playSound(deathSound);
		}
		changeUnitState(UnitStateDefinitions.DEATH, direction);
		playables.remove(lifeBar);
		if (targetIcon != null)
			playables.remove(targetIcon);
		// Moves the unit from the units layer to the graves layer. The RemovePlayableEvent
		// scheduled after GS.DEATH_TIME comes back to onEvent as type 14 and takes it off the
		// graves layer.
		ctx.getLayerManager().getUnitsLayer().remove(this);
		if (getSpriteModel() != null) {
			ctx.getLayerManager().getGravesLayer().addPlayable(this);
			ctx.getTaskExecutor().addTask(this, new RemovePlayableEvent(this), GS.DEATH_TIME);
		}
	}

	public abstract TextureInfo getTextureInfo(UnitState unitState);

	@Override
	public boolean onEvent(Event event) {
		// Type 14 is cast to RemovePlayableEvent, as scheduled by death().
		if (event.getEventType() == 14) {
			ctx.getLayerManager().getGravesLayer().remove(((RemovePlayableEvent) event).getPlayable());
			return true;
		} else if (event.getEventType() == GameEvent.SPELL_END) {
			Playable playable = ((SpellEndEvent) event).getAnimation();
			playables.remove(playable);
			if (stateIcons.contains(playable)) {
				stateIcons.remove(playable);
				updateStateIcons();
			}
			return true;
		} else if (event.getEventType() == 0) {
			for (int i = 0; i < contextButtons.size(); i++) {
				V2d pos = V2d.add(contextButtons.get(i).getSpriteModel().getPosition(),
						getSpriteModel().getPosition());
				if (Calculator.contains(pos, contextButtons.get(i).getSpriteModel().getRequestedSize(),
						((UIEvent) event).getShiftedPosition())) {
					contextButtons.get(i).click();
					return true;
				}
			}
			V2d size;
			if (spriteModel.getTextureInfo() != null) {
				size = spriteModel.getRequestedSize();
			} else {
				size = getViewSize();
			}
			// The default click box is three quarters of the sprite: 64x64 gives 48x48, truncated
			// to whole pixels.
			V2d currentClickSize = new V2d((int) (size.getX() * 0.75), (int) (size.getY() * 0.75));
			V2d spritePosition = spriteModel.getPosition();

			if (center != null) {
				spritePosition = V2d.add(spritePosition, center);
			}
			if (clickSize != null)
				currentClickSize = clickSize;
			if (Calculator.contains(spritePosition, currentClickSize, ((UIEvent) event).getShiftedPosition())) {
				// A click on the unit opens its menu only while no menu is marked shown. Otherwise
				// the click only closes this unit's buttons and is not consumed.
				if (!contextMenuShown) {
					showContextMenu();
					return true;
				} else {
					clearContextButtons();
				}
			} else {
				clearContextButtons();
			}
		} else if (event.getEventType() == 11 && nextState != null && currentWorkType == null) {
			changeUnitState(nextState, nextDirection);
			nextState = null;
		}
		return false;
	}

	public void changeLife(int life) {
		if (lifeBar != null) {
			// -1 removes the bar from the drawn playables but keeps the object, so getLife still
			// reads its last value.
			if (life == -1) {
				playables.remove(lifeBar);
			} else {
				lifeBar.setLife(life);
			}
		}
	}

	@Override
	public int getLife() {
		// 0 before init has created the life bar.
		return lifeBar != null ? lifeBar.getLife() : 0;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	@Override
	public void run() {
		if (target != null) {
			new Missile(ctx, this, target, LogicGS.MISSILE_SPEED, missileType);
		}
	}

	public void setTarget(EntityView target, MissileType currentMissileType) {
		this.target = target;
		// These three types fire at once at speed 16 and play one attack cycle in the missile's
		// direction. The other non-DEFAULT types are only stored, to be fired by run() during
		// later attack animations.
		if (currentMissileType == MissileType.FISH || currentMissileType == MissileType.KNIFE
				|| currentMissileType == MissileType.AXE) {
			Missile missile = new Missile(ctx, this, target, 16, currentMissileType);
			// State and direction are captured before the switch to ATTACK, so the
			// end-of-animation action can restore them.
			final UnitState currentState = state;
			final Direction currentDirection = getDirection();
			// forceUnitState turns looping on, so the next step switches it off again for this
			// single throw.
			forceUnitState(UnitStateDefinitions.ATTACK, missile.getDirection());
			((AnimationModifier) spriteModel.getAnimationModifier()).setLoop(false);
			((AnimationModifier) spriteModel.getAnimationModifier())
					.setFrameAction(getSpriteModel().getTextureInfo().getLength(), new Runnable() {
						@Override
						public void run() {
							// When the unit is working, its work animation is rebuilt instead of
							// the captured state.
							if (currentWorkType != null) {
								startWorking(currentWorkType, currentDirection);
							} else {
								forceUnitState(currentState, currentDirection);
							}
						}
					});
		} else if (currentMissileType != MissileType.DEFAULT) {
			missileType = currentMissileType;
		}
	}

	@Override
	public void remove() {
		// The buttons and life bar are removed too. A sprite without texture info was placed on
		// the foreground layer instead of the units layer, so removal checks the same condition.
		super.remove();
		clearContextButtons();
		playables.remove(lifeBar);
		if (getSpriteModel().getTextureInfo() != null) {
			ctx.getLayerManager().getUnitsLayer().remove(this);
		} else {
			ctx.getLayerManager().getForegroundLayer().remove(this);
		}
	}

	public void castSpell(int animationId, int spellTime) {
		// Id 6 maps to "flames". Any other id maps to "magic_animation" plus the id, so 3 gives
		// "magic_animation3". A null result adds nothing.
		final Icon magicAnimation = animationsManager.createAnimation((animationId == 6) ? "flames" : "magic_animation"
				+ animationId);
		if (magicAnimation != null) {
			// A positive spellTime is in seconds, multiplied by 1000 for the task. A SpellEndEvent
			// then removes the animation in onEvent. Otherwise the animation removes itself after
			// its last frame.
			if (spellTime > 0) {
				ctx.getTaskExecutor().addTask(this, new SpellEndEvent(magicAnimation), spellTime * 1000);
			} else {
				AnimationModifier animationModifier = (AnimationModifier) magicAnimation.getSpriteModel()
						.getAnimationModifier();
				animationModifier.setFrameAction(magicAnimation.getSpriteModel().getTextureInfo().getLength(),
						new Runnable() {
							@Override
							public void run() {
								playables.remove(magicAnimation);
							}
						});
			}
			playables.add(magicAnimation);
		}
	}

	public void castingSpell() {
	}

	@Override
	public boolean drawParentFirst() {
		return false;
	}

	public WeaponType getWeaponType() {
		return WeaponType.SWORD;
	}

	public boolean isWoman() {
		return false;
	}

	public void setMana(int mana, int maxMana) {
		// Mana is clamped to the maximum, so 120 of 100 shows 100. A maxMana of 0 or less leaves
		// any existing bar unchanged.
		if (mana > maxMana) {
			mana = maxMana;
		}
		if (maxMana > 0) {
			if (manaBar == null) {
				// Created once, 36 pixels down. Later calls only update its values.
				manaBar = new ManaBar(ctx, maxMana);
				manaBar.setPosition(new V2d(0, 36));
				this.playables.add(manaBar);
			}
			manaBar.setMaxMana(maxMana);
			manaBar.setMana(mana);
		}
	}

	public void setAnimationManager(AnimationsManager animationsManager) {
		this.animationsManager = animationsManager;
	}

	public String getUId() {
		return UId;
	}


	public void switchTargetIcon() {
		if (targetIcon == null) {
			// Toggles: the first call adds the target marker at center or at the origin, and the
			// next call removes it.
			targetIcon = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.TARGET), center != null ? center : new V2d(0,
					0), true);
			playables.add(targetIcon);
		} else {
			playables.remove(targetIcon);
			targetIcon = null;
		}
	}

	public String getClanName() {
		return clanName;
	}

	public String getLabel() {
		// Reads the label created by updateLabel.
		return nameLabel.getText();
	}

	public void setLabelColor(int color) {
		if (nameLabel != null) {
			nameLabel.setColor(color);
		}
	}

	public void setClanName(String clanName) {
		this.clanName = clanName;
		updateLabel();
	}

	public void setUId(String UId) {
		this.UId = UId;
		updateLabel();
	}

	public void setLevel(int level) {
		this.level = level;
		updateLabel();
	}

	public void setSpecialCharacters(String specialCharacter) {
		this.specialCharacters = specialCharacter;
		updateLabel();
	}

	/**
	 * Rebuilds the label from whichever parts are set. UId "Hero", level 5, clan "K" and suffix
	 * "*" give "[K] Hero(5)*". Each setter calls it, so the label is created on the first call and
	 * updated in place after that.
	 */
	protected void updateLabel() {
		if (!noLabel) {
			String label = "";
			if (UId != null) {
				label = UId;
			}
			if (level != -1) {
				label += "(" + level + ")";
			}
			if (clanName != null) {
				label = "[" + clanName + "] " + label;
			}
			if (specialCharacters != null) {
				label += specialCharacters;
			}
			if (nameLabel == null) {
				// Alpha and omega games use a 12 bold font 14 pixels up. Others use size 20 at 28
				// pixels up.
				TextInfo textInfo = new TextInfo(label, LogicGS.isAlphaOrOmega() ? 12 : 20, -1,
						LogicGS.isAlphaOrOmega() ? LogicGS.getDefaultBoldFont() : LogicGS.getDefaultFont());
				textInfo.setAlign(TextAlign.CENTER);
				nameLabel = new TextLabel(ctx, textInfo, new V2d(0, LogicGS.isAlphaOrOmega() ? -14 : -28));
				nameLabel.getSpriteModel().setShiftable(true);
				nameLabel.getSpriteModel().setContainsRelativePositioning(true);
				if (center != null) {
					nameLabel.getSpriteModel().getPosition().add(center);
				}
				// With SHOW_AFTER_CLICK the label is only added by displayContextMenu.
				if (showLifeBar != ShowLifeBar.SHOW_AFTER_CLICK) {
					playables.add(nameLabel);
				}
			} else if (nameLabel != null) {
				nameLabel.setText(label, nameLabel.getColor());
			}
		}
	}

	public void hideLabel() {
		// noLabel also stops later setters from creating or refreshing the label.
		playables.remove(nameLabel);
		noLabel = true;
	}

	/**
	 * currentWorkType stays set only for recognised work. Unknown types clear it, so deferred
	 * states in onEvent are not blocked.
	 */
	public void startWorking(WorkType workType, Direction direction) {
		this.direction = direction;
		currentWorkType = workType;
		if (LogicGS.isAlphaOrOmega()) {
			// Alpha and omega games reuse the ATTACK animation for building, mining and felling,
			// and STOP for FINISHED. FINISHED keeps currentWorkType set here, unlike the branch
			// below.
			if (workType == WorkType.BUILDING || workType == WorkType.MINING || workType == WorkType.FELLING) {
				forceUnitState(UnitStateDefinitions.ATTACK, direction);
			} else if (workType == WorkType.FINISHED) {
				forceUnitState(UnitStateDefinitions.STOP, direction);
			} else {
				currentWorkType = null;
			}
		} else {
			if (workType == WorkType.MINING) {
				// Other games load a direction-specific sprite sheet into the existing
				// textureInfo. Mining, felling and fishing use 13 frames and building uses 9, each
				// with its own sound.
				TexturePack texture = TexturePack.getTexture("Mining/mining_" + getDirection().getDirectionName(),
						V2d.V96);
				textureInfo.setTexture(texture, 0, 13);
				spriteModel.setTextureInfo(textureInfo);
				spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100, SoundDefinitions.SWORD2, 7));
			} else if (workType == WorkType.FELLING) {
				TexturePack texture = TexturePack.getTexture("Felling/felling_" + getDirection().getDirectionName(),
						V2d.V128);
				textureInfo.setTexture(texture, 0, 13);
				spriteModel.setTextureInfo(textureInfo);
				spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100, SoundDefinitions.CHOP, 7));
			} else if (workType == WorkType.BUILDING) {
				TexturePack texture = TexturePack.getTexture("Building/building_" + getDirection().getDirectionName(),
						V2d.V96);
				textureInfo.setTexture(texture, 0, 9);
				spriteModel.setTextureInfo(textureInfo);
				spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100, SoundDefinitions.SWORD2, 7));
			} else if (workType == WorkType.FISHING) {
				TexturePack texture = TexturePack.getTexture("Fishing/fishing_" + getDirection().getDirectionName(),
						V2d.V96);
				textureInfo.setTexture(texture, 0, 13);
				spriteModel.setTextureInfo(textureInfo);
				// Fishing has no sound and pauses between cycles through setPauseTime(5000).
				AnimationModifier animationModifier = new AnimationModifier(ctx, 100);
				spriteModel.setAnimateModifier(animationModifier);
				animationModifier.setPauseTime(5000);
			} else if (workType == WorkType.FINISHED) {
				forceUnitState(UnitStateDefinitions.STOP, direction);
				currentWorkType = null;
			} else {
				currentWorkType = null;
			}
		}
	}

	public boolean hasLifeBar() {
		// True only while the bar is drawn, so it is false after hideLifeBar, changeLife(-1) or
		// death.
		return playables.contains(lifeBar);
	}

	public boolean showOnMiniMap() {
		return displayOnMiniMap;
	}

	@Override
	public EntityView clone() {
		try {
			// Needs a public constructor taking GameContext in the concrete class. Any reflective
			// failure prints the trace and returns null.
			EntityView entity = (EntityView) getClass().getConstructor(GameContext.class).newInstance(ctx);

			// ENTITY
			entity.spec = spec;
			// Size, view size, composition, center, clickSize and the animations manager are
			// shared by reference. Texture infos are rebuilt as new objects, so changing the
			// clone's frame does not change this view's.
			entity.size = size;
			entity.viewSize = viewSize;
			entity.composition = composition;

			// ENTITY VIEW
			entity.hpBarMargin = hpBarMargin;
			entity.showLifeBar = showLifeBar;
			entity.displayOnMiniMap = displayOnMiniMap;
			entity.centerTexture = centerTexture;
			entity.center = center;
			entity.clickSize = clickSize;
			entity.animationsManager = animationsManager;
			if (textureInfo != null)
				entity.textureInfo = new TextureInfo(textureInfo.getPack(), textureInfo.getPosition(),
						textureInfo.getLength());
			entity.animation = animation;
			if (iconTextureInfo != null) {
				entity.iconTextureInfo = new TextureInfo(iconTextureInfo.getPack(), iconTextureInfo.getPosition(),
						iconTextureInfo.getLength());
				// iconPosition is copied only together with an icon texture, so a clone without an
				// icon keeps a null position.
				entity.iconPosition = iconPosition;
			}
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public void setViewSize(V2d size) {
		this.viewSize = size;
	}

	public void setQuestReady(boolean ready) {
		if (ready) {
			// The quest marker uses icon 1 at 34 or 48 pixels down, and is replaced in place if it
			// already exists.
			if (questIcon == null) {
				questIcon = new Icon(ctx, new TextureInfo(RpgPack.UI_ICONS, 1), new V2d(0,
						LogicGS.isAlphaOrOmega() ? 34 : 48));
				playables.add(questIcon);
			} else {
				questIcon.setTexture(new TextureInfo(RpgPack.UI_ICONS, 1));
			}
		} else {
			playables.remove(questIcon);
			questIcon = null;
		}
	}

	public void setQuestLevel() {
		if (questIcon != null) {
			playables.remove(questIcon);
		}
		// Always replaces any existing quest marker with icon 3.
		questIcon = new Icon(ctx, new TextureInfo(RpgPack.UI_ICONS, 3), new V2d(0, LogicGS.isAlphaOrOmega() ? 34 : 48));
		playables.add(questIcon);
	}

	public int getSpeed() {
		return speed;
	}

	public void setRange(int range) {
		this.range = range;
	}
	
	protected boolean showRange() {
		boolean result = false;
		// The range circle spans the range on both sides plus the unit's width. Range 3 on a
		// 32-pixel unit gives 3*32*2+32 = 224 pixels. It returns true only when a new circle was
		// added.
		if (range > 0 && !playables.contains(rangeIcon)) {
			rangeIcon = new Icon(ctx, new TextureInfo(RpgPack.TOWER_RANGE, 0), V2d.V0);
			rangeIcon.getSpriteModel().setRequestedSize(new V2d(range * 32 * 2 + getViewSize().getX()));
			playables.add(rangeIcon);
			result = true;
		}
		return result;
	}

	public void changeTexture(int textureNumber) {
		this.getSpriteModel().setTextureNumber(textureNumber);
	}

	public void setTexture(String name, int number, V2d size) {
		// Names starting with "skeleton/" are ignored unless GS.EDITOR is set. Only textureInfo is
		// replaced, so a sprite that already exists keeps its old texture.
		if (!name.startsWith("skeleton/") || GS.EDITOR) {
			textureInfo = new TextureInfo(TexturePack.getTexture(name, size), number);
		}
	}

	public void setAnimation(String animation) {
		this.animation = animation;
	}

	public void setTextureCentered(boolean centerTexture) {
		this.centerTexture = centerTexture;
	}

	public void setShowLifeBar(ShowLifeBar showLifeBar) {
		this.showLifeBar = showLifeBar;
	}

	public void setShowOnMiniMap(boolean visible) {
		this.displayOnMiniMap = visible;
	}

	public void setCenter(V2d center) {
		this.center = center;
	}

	public V2d getCenter() {
		return center;
	}

	public void setClickSize(V2d clickSize) {
		this.clickSize = clickSize;
	}

	public void setTexturePosition(V2d texturePosition) {
		this.texturePosition = texturePosition;
	}

	public void setAttackSound(String soundName) {
		// Replaces any earlier map with a single sound, looked up by its uppercased name and
		// stored with the value 10.
		attackSound = new HashMap<Sound, Integer>();
		attackSound.put(SoundDefinitions.valueOf(soundName.toUpperCase()), 10);
	}

	public void hideLifeBar() {
		playables.remove(lifeBar);
	}

	public void showStateIcon(int iconId, int showTime) {
		// Icons with a positive showTime are removed by a SpellEndEvent after that many seconds.
		// Otherwise they remove themselves after the last frame, and a SpellEndEvent after 800
		// also drops them from the state icon list.
		final Icon animation = animationsManager.createAnimation("state" + iconId);
		if (animation != null) {
			if (showTime > 0) {
				ctx.getTaskExecutor().addTask(this, new SpellEndEvent(animation), showTime * 1000);
			} else {
				AnimationModifier animationModifier = (AnimationModifier) animation.getSpriteModel()
						.getAnimationModifier();
				animationModifier.setFrameAction(animation.getSpriteModel().getTextureInfo().getLength(),
						new Runnable() {
							@Override
							public void run() {
								playables.remove(animation);
							}
						});
				ctx.getTaskExecutor().addTask(this, new SpellEndEvent(animation), 800L);
			}
			playables.add(animation);
			stateIcons.add(animation);
			updateStateIcons();
		}
	}

	private void updateStateIcons() {
		// Icons are 20 pixels apart and 38 down, centred on the unit. Three icons give x = -20, 0,
		// 20. Two give (-2)/2*20 = -20 and 0, shifted by 10 to -10 and 10.
		int h = 38;
		int w = 20;
		for (int i = 0; i < stateIcons.size(); i++) {
			int x = -stateIcons.size() / 2 * w + i * w;
			if (stateIcons.size() % 2 == 0) {
				x += 10;
			}
			stateIcons.get(i).setPosition(new V2d(x, h));
		}
	}

	public void setContextMenuListener(ContextMenuListener contextMenuListener) {
		this.contextMenuListener = contextMenuListener;
	}

	protected void showContextMenu() {
		contextMenuListener.getContextMenu(this);
	}

	public void displayContextMenu(ArrayList<Integer> menu, V2d visibleMapSize, V2d mapPixelSize) {
		// The shared flag is set only when a range circle or at least one button appears. An empty
		// menu on a unit with no range leaves it false.
		if (showRange() || menu.size() > 0) {
			contextMenuShown = true;
		}
		// SHOW_AFTER_CLICK views get their label and life bar on their first menu.
		if (!playables.contains(lifeBar) && showLifeBar == ShowLifeBar.SHOW_AFTER_CLICK) {
			playables.add(nameLabel);
			playables.add(lifeBar);
		}
		V2d iconSize = new V2d(UIHelper.calculateIconSize(visibleMapSize));
		if (LogicGS.isAlphaOrOmega()) {
			iconSize.mul(0.7);
		}
		// Spacing is the icon width divided by 1.0666666, so a 64-pixel icon gives 60.
		int spacing = (int) (iconSize.getX() / 1.0666666);
		int offsetY = 0;
		// near the bottom of the map the menu is moved up
		if (position.getY() > mapPixelSize.getY() / 32 - 5) {
			// Near the bottom of the map, meaning a tile row above the map height in tiles minus
			// 5, the whole menu moves up by 3.5 spacings, which is -210 for a spacing of 60.
			offsetY = (int) (-3.5 * spacing);
		}
		int row = contextMenuStartRow;
		int col = -1;
		// One button sits straight below at the start row. Two sit side by side half a spacing
		// either side of centre, always one spacing down. Three or more fill columns -1, 0 and 1,
		// then wrap. With row 1 and spacing 60, four buttons land at (-60,60), (0,60), (60,60) and
		// (-60,120).
		for (int i = 0; i < menu.size(); i++) {
			V2d pos = new V2d(0, spacing * row);
			if (menu.size() > 1) {
				if (menu.size() == 2) {
					pos = new V2d((i == 0 ? -spacing : spacing) / 2, spacing);
				} else {
					pos = new V2d(spacing * col, spacing * row);
					col++;
					if (col == 2) {
						col = -1;
						row++;
					}
				}
			}
			if (offsetY != 0) {
				pos.setY(pos.getY() + offsetY);
			}
			if (center != null) {
				pos.add(center);
			}
			// Captured as final, so each button's listener sends its own action id.
			final int actionId = menu.get(i);
			Button actionButton = new Button(ctx, new TextureInfo(RpgPack.CONTEXT_BUTTONS, actionId), pos, true);
			addContextButton(actionButton, iconSize);
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					contextMenuListener.execute(EntityView.this, actionId);
					clearContextButtons();
					return true;
				}
			});
		}
	}

	protected void addContextButton(Button button, V2d iconSize) {
		// Relative positioning keeps the button attached to the unit. onEvent relies on this when
		// it adds the sprite position before hit testing.
		button.getSpriteModel().setContainsRelativePositioning(true);
		playables.add(button);
		contextButtons.add(button);
		button.getSpriteModel().setRequestedSize(iconSize);
	}

	protected void clearContextButtons() {
		// The shared flag is reset only when this view had buttons or a drawn range circle.
		// Clearing a view with neither leaves another view's menu marked as shown.
		if (!contextButtons.isEmpty()) {
			for (int i = 0; i < contextButtons.size(); i++) {
				playables.remove(contextButtons.get(i));
			}
			contextButtons.clear();
			contextMenuShown = false;
		}
		if (rangeIcon != null) {
			if (playables.remove(rangeIcon)) {
				contextMenuShown = false;	
			}
			rangeIcon = null;
		}
	}

	public void clearTarget() {
		target = null;
	}

	public boolean isNearHero(V2d position) {
		// False when no listener is set.
		return contextMenuListener != null ? contextMenuListener.isNearHero(position) : false;
	}

	/*
	 * Methods from PlayableEntity not used by EntityView.
	 */

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public EntityType getType() {
		return null;
	}

	@Override
	public ArrayList<EntityType> getEnemyType() {
		return null;
	}

	@Override
	public byte getValidTerrain() {
		return 0;
	}

	@Override
	public void copy(Entity initialEntity) {
	}

	public void setIcon(String iconTextureName, int textureNumber, V2d textureSize, V2d texturePosition) {
		// Used by init to add a fixed icon. It has effect only if called before init.
		this.iconTextureInfo = new TextureInfo(TexturePack.getTexture(iconTextureName, textureSize), textureNumber);
		this.iconPosition = texturePosition;
	}

	public void setWalkWithWeapon(boolean state) {
		walkWithWeapon = state;
	}

}
