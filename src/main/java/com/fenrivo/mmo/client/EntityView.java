/*
 * Client-side view of one map entity that turns server-driven state changes into sprite animation
 * and overlay widgets. setParams must come before init, because init reads params to build the
 * textures, the pixel position, the sprite model, the shadow, the icon and the life bar. stop and
 * attack requests that arrive while a position modifier is running are parked in
 * nextState/nextDirection. onEvent applies them when MOVE_MODIFIER_FINISHED arrives, and it also
 * routes clicks to context buttons or to the entity's own hit box. The menu itself comes from a
 * ContextMenuListener, and the static contextMenuShown flag is shared by every instance.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.event.RemovePlayableEvent;
import com.fenrivo.mmo.client.event.SpellEndEvent;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.LifeBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.layer.IsometricLayer;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.model.modifiers.AnimationModifier;
import com.fenrivo.mmo.client.view.model.modifiers.PositionModifier3;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.Direction;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.util.Calculator;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.RandomGenerator;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Runnable because forceUnitState registers this object as the attack animation's frame action
 * under index -2, so run (and runOnAttack) is invoked whenever the modifier fires that action.
 */
public abstract class EntityView extends Playable implements Runnable {

    /**
     * Static, so one flag covers all views: displayContextMenu sets it and clearContextButtons
     * resets it. While it is true, clicking any entity closes that entity's buttons instead of
     * opening a new menu.
     */
    public static boolean contextMenuShown;

    /**
     * Logical position in tile units (init multiplies it by TILE_SIZE). It is final and updated
     * with setXY, so the reference returned by getPosition follows later moves.
     */
    protected final V2d position = new V2d();
    /**
     * Holds context Buttons plus the range icon. Their positions are relative to the sprite, which
     * is why onEvent adds the sprite position before hit-testing.
     */
    private final ArrayList<Playable> contextButtons = new ArrayList<>();
    /**
     * Overlays drawn over the unit: life bar, mana bar, name label and possibly the work
     * animation.
     */
    private final ArrayList<Playable> foreGroundPlayables = new ArrayList<>();
    /**
     * Subset of playables laid out in one centred row by updateStateIcons; entries leave it
     * through SPELL_END events.
     */
    private final ArrayList<Icon> stateIcons = new ArrayList<>();
    protected UnitState state = UnitStateDefinitions.STOP;
    /**
     * Row multiplier for the first row of context buttons, so subclasses can push the menu further
     * below the unit.
     */
    protected int contextMenuStartRow = 1;
    protected EntityViewParams params;
    private Icon rangeIcon;
    private Direction direction = Direction.S;
    private ManaBar manaBar;
    /**
     * -1 means no level has been set yet.
     */
    private int level = -1;
    private int range;
    private Icon questIcon;
    private TextLabel nameLabel;
    private Icon targetIcon;
    private ContextMenuListener contextMenuListener;
    private TextureInfo iconTextureInfo;
    private V2d iconPosition;
    private Icon icon;
    private TextureInfo shadowTexture;
    private Icon shadowIcon;
    private boolean visible;
    protected TextureInfo textureInfo;
    protected LifeBar lifeBar;
    /**
     * When true, updateLabel returns at once, so the label text is frozen as well as hidden.
     */
    private boolean noLabel;
    private String UId;
    private String specialCharacters;
    protected EffectsManager effectsManager;
    protected ClientWorkType currentWorkType;
    /**
     * Together with nextDirection, this is a state requested while a move animation is running. It
     * is applied on MOVE_MODIFIER_FINISHED only when no work is active.
     */
    private UnitStateDefinitions nextState;
    private Direction nextDirection;
    private Icon workAnimation;
    private int uniqueId;
    protected String currentAttackSound;
    /**
     * Pixel position of the sprite, recomputed by walk; quest and icon overlays are placed from
     * its value at creation time.
     */
    protected V2d viewPosition;
    private int id;
    private GameLight light;
    protected Runnable runOnAttack;
    private final HashSet<Integer> effects = new HashSet<>();
    private int speed;
    /**
     * -1 means no frequency was set, and then forceUnitState and startWorking leave the modifier's
     * own timing untouched.
     */
    private int frequency = -1;
    /**
     * Per-frame duration, taken from params or from the global default in init.
     */
    private int frameLength;

    protected EntityView(GameContext ctx) {
        super(ctx);
    }

    public void setParams(EntityViewParams params) {
        this.params = params;
    }

    public ArrayList<Playable> getForeGroundPlayables() {
        return foreGroundPlayables;
    }

    public String getAtlasName() {
        return params.atlasName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected Direction getDirection() {
        return direction;
    }

    /**
     * Needs params set beforehand. textureInfo and viewPosition must exist before the SpriteModel
     * is built, and the life bar and icons are created only afterwards because they are placed
     * relative to it.
     */
    public void init(EffectsManager effectsManager) {
        this.effectsManager = effectsManager;
        // A frameLength of -1 in params falls back to ANIMATION_FRAME_LENGTH.
        frameLength = params.frameLength == -1 ? ClientGS.settings.ANIMATION_FRAME_LENGTH : params.frameLength;
        if (params.texture != null) {
            // An "&"-separated texture list becomes one TextureInfo: the first texture gets
            // textureNumber and the rest are appended. The single-texture branch is the only one
            // that passes getSpec().
            if (params.texture.contains("&")) {
                String[] textures = params.texture.split("&");
                textureInfo = new TextureInfo(TexturePack.getTexture(textures[0], params.colorMatrix), params.textureNumber);
                for (int i = 1; i < textures.length; i++) {
                    textureInfo.addTexture(TexturePack.getTexture(textures[i], params.colorMatrix));
                }
            } else
                textureInfo = new TextureInfo(TexturePack.getTexture(params.texture, params.colorMatrix, getSpec()), params.textureNumber);
        }
        if (params.iconTexture != null) {
            iconTextureInfo = new TextureInfo(TexturePack.getTexture(params.iconTexture), params.iconTextureNumber);
            iconPosition = params.iconTexturePosition;
        }
        if (params.shadow != null) {
            shadowTexture = new TextureInfo(TexturePack.getTexture(params.shadow), params.shadowNumber);
        }

        // With centerTexture, the sprite is placed by SpriteModel's own conversion and shifted by
        // ENTITY_VCENTER (the same rule walk uses). Otherwise tiles are scaled by TILE_SIZE and
        // shifted by half the view size.
        if (params.centerTexture) {
            viewPosition = SpriteModel.toSpriteModelPosition(position);
            viewPosition.add(0, ClientGS.settings.ENTITY_VCENTER);
        } else {
            // Example: position (3,4), TILE_SIZE 32, viewSize (64,64) gives (96,128) + (32,32) =
            // (128,160).
            viewPosition = V2d.mul(position, ClientGS.settings.TILE_SIZE);
            viewPosition.add(V2d.div(getViewSize(), 2));
        }
        if (params.texturePosition != null) {
            viewPosition.add(params.texturePosition);
        }
        // The value built above is overwritten by whatever the subclass returns for the current
        // state (STOP at start); a null result makes an untextured SpriteModel.
        textureInfo = getTextureInfo(getUnitState());

        if (textureInfo != null) {
            spriteModel = new SpriteModel(textureInfo, viewPosition);
        } else {
            spriteModel = new SpriteModel(viewPosition);
        }
        if (params.resize != null) {
            spriteModel.setRequestedSize(params.resize);
        }
        if (params.scale != 1.0) {
            spriteModel.scale(params.scale);
        }
        // One effect animation is created per "&"-separated name, and none is created when no
        // EffectsManager was passed.
        if (params.animation != null && effectsManager != null) {
            String[] split = params.animation.split("&");
            for (String a : split) {
                effectsManager.createAnimation(a, this);
            }
        }
        // 7 is the full value that changeLife compares against (hp < 7 counts as "not full").
        lifeBar = new LifeBar(ctx, 7);
        lifeBar.setPosition(new V2d(0, params.hpBarMargin));
        if (params.center != null) {
            lifeBar.getSpriteModel().getPosition().add(params.center);
        }
        // Only SHOW adds the bar now. SHOW_NOT_FULL waits for changeLife to report damage, and
        // SHOW_AFTER_CLICK waits for displayContextMenu.
        if (params.showLifeBar == ShowLifeBar.SHOW) {
            foreGroundPlayables.add(lifeBar);
        }
        if (iconTextureInfo != null) {
            icon = new Icon(ctx, iconTextureInfo, V2d.add(viewPosition, iconPosition));
            icon.getSpriteModel().setShiftable(true);
            // The icon lives on the foreground layer rather than in this view's lists, so remove()
            // must take it off explicitly.
            ctx.getLayerManager().getForegroundLayer().addPlayable(icon);
        }
        if (shadowTexture != null) {
            shadowIcon = new Icon(ctx, shadowTexture, new V2d());
            // The shadow sits in the contained playables so that updateShadow can toggle it
            // without rebuilding it.
            getContainedPlayables().add(shadowIcon);
        }
    }

    @Override
    public boolean drawParentFirst() {
        return false;
    }

    private UnitState getUnitState() {
        return state;
    }

    /**
     * Re-applies the current work or state unconditionally; forceUnitState skips the equality
     * check that changeUnitState makes.
     */
    public void refreshUnitState() {
        if (currentWorkType != null) {
            startWorking(currentWorkType, direction);
        } else {
            forceUnitState(state, direction);
        }
    }

    /**
     * Restarts at frame 0 with the state's texture, rescales, and drops any work animation. STOP
     * removes both modifiers. Other states keep a position modifier only for WALK and reuse an
     * existing AnimationModifier, clearing its frame action and sound. ATTACK splits a frequency
     * above 1500 into 1500 plus a pause: 2000 gives updateFrequency(1500) and setPauseTime(500).
     */
    protected void forceUnitState(UnitState state, Direction direction) {
        this.state = state;
        this.direction = direction;
        spriteModel.setTextureNumber(0);
        spriteModel.setTextureInfo(getTextureInfo(state));
        if (params.scale != 1.0) {
            spriteModel.scale(params.scale);
        }
        if (workAnimation != null) {
            getForeGroundPlayables().remove(workAnimation);
            workAnimation = null;
        }
        if (state == UnitStateDefinitions.STOP) {
            spriteModel.setAnimateModifier(null);
            spriteModel.setPositionModifier(null);
        } else {
            // DEATH plays once and stays on its last frame; every other moving state loops.
            boolean loop = !(state == UnitStateDefinitions.DEATH);
            if (state != UnitStateDefinitions.WALK) {
                if (spriteModel.getPositionModifier() != null) {
                    spriteModel.setPositionModifier(null);
                }
            }

            if (spriteModel.getAnimationModifier() == null) {
                spriteModel.setAnimateModifier(new AnimationModifier(ctx, frameLength, loop));
            } else {
                ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameDuration(frameLength);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setLoop(loop);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameAction(-1, null);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setNullSound();
            }
            // Outside ATTACK, the full stored frequency is applied with no pause.
            if (frequency != -1) {
                ((AnimationModifier) spriteModel.getAnimationModifier()).updateFrequency(frequency);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setPauseTime(0);
            }
            if (state == UnitStateDefinitions.ATTACK) {
                ((AnimationModifier) spriteModel.getAnimationModifier()).setSound(params.sounds.get("attack"));
                if (frequency > 1500) {
                    ((AnimationModifier) spriteModel.getAnimationModifier()).updateFrequency(1500);
                    ((AnimationModifier) spriteModel.getAnimationModifier()).setPauseTime(frequency - 1500);
                }
                ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameAction(-2, this);
            }
        }
    }

    /**
     * Avoids restarting the animation when the same state and direction are requested again, for
     * example on repeated stop() calls or steps in one direction.
     */
    private void changeUnitState(UnitState state, Direction direction) {
        if (this.state != state || this.direction != direction) forceUnitState(state, direction);
    }

    /**
     * Clears the work type so that the queued-state logic in onEvent can run again. Steps of
     * distance <= 2 animate toward p at speed through PositionModifier3, whose completion triggers
     * MOVE_MODIFIER_FINISHED.
     */
    public void walk(V2d pos) {
        currentWorkType = null;
        boolean zeroDist = Calculator.calcDistance(position, pos) <= 2;
        Direction direction = Direction.getDirection(position, pos);
        position.setXY(pos);
        V2d p = SpriteModel.toSpriteModelPosition(pos);
        p.add(0, ClientGS.settings.ENTITY_VCENTER);
        if (params.texturePosition != null) {
            p.add(params.texturePosition);
        }
        // short steps are animated, longer jumps are applied instantly
        if (zeroDist) {
            changeUnitState(UnitStateDefinitions.WALK, direction);
            spriteModel.setPositionModifier(new PositionModifier3(p, speed, this, ctx));
        } else {
            spriteModel.setPositionModifier(null);
            changeUnitState(UnitStateDefinitions.STOP, direction);
            spriteModel.setPosition(p);
        }
        viewPosition = p;
    }

    /**
     * If a move is still animating, STOP is deferred until the position modifier finishes rather
     * than cutting the walk short.
     */
    public void stop() {
        if (spriteModel.getPositionModifier() == null) {
            changeUnitState(UnitStateDefinitions.STOP, direction);
        } else {
            nextState = UnitStateDefinitions.STOP;
            nextDirection = direction;
        }
    }

    /**
     * Deferred the same way as stop while a move is animating.
     */
    public void attack(Direction direction) {
        if (spriteModel.getPositionModifier() == null) {
            changeUnitState(UnitStateDefinitions.ATTACK, direction);
        } else {
            nextState = UnitStateDefinitions.ATTACK;
            nextDirection = direction;
        }
    }

    /**
     * Clears menus, plays a random "death" sound when asked, and moves the view from the units
     * layer to the graves layer. The RemovePlayableEvent scheduled after CORPSE_DISPLAY_TIME comes
     * back through onEvent, which takes the corpse off the graves layer.
     */
    public void death(boolean playSound) {
        clearContextButtons();
        if (playSound) ctx.getEffectsManager().playSound(RandomGenerator.getRandomString(params.sounds.get("death")));
        changeUnitState(UnitStateDefinitions.DEATH, direction);
        foreGroundPlayables.remove(lifeBar);
        if (targetIcon != null) {
            foreGroundPlayables.remove(targetIcon);
        }

        if (getSpriteModel() != null) {
            ctx.getLayerManager().getUnitsLayer().remove(this);
            ctx.getLayerManager().getGravesLayer().addPlayable(this);
            ctx.getTaskExecutor().addTask(this, new RemovePlayableEvent(this), ClientGS.settings.CORPSE_DISPLAY_TIME);
        }
    }

    /**
     * Returning true consumes the event. Clicks that only close a menu return false, so the event
     * goes on to other handlers.
     */
    @Override
    public boolean onEvent(Event event) {
        if (event.getEventType() == GameEvent.REMOVE_PLAYABLE) {
            ctx.getLayerManager().getGravesLayer().remove(((RemovePlayableEvent) event).getPlayable());
            return true;
        }
        // Scheduled by showStateIcon; removes the finished state icon and re-centres the remaining
        // ones.
        if (event.getEventType() == GameEvent.SPELL_END) {
            Icon animation = ((SpellEndEvent) event).getAnimation();
            playables.remove(animation);
            if (stateIcons.contains(animation)) {
                stateIcons.remove(animation);
                updateStateIcons();
            }
            return true;
        } else if (event.getEventType() == 0) {
            // Context buttons are tested before the unit body so that a button over the sprite
            // wins; non-Button entries such as the range icon never react.
            for (Playable b : contextButtons) {
                V2f pivotPosition = V2f.add(b.getSpriteModel().getPosition(), getSpriteModel().getPosition());
                if (Calculator.contains(pivotPosition, b.getSpriteModel().getRequestedSize(), ((UIEvent) event).getShiftedPosition())) {
                    if (b instanceof Button) {
                        ((Button) b).click();
                        return true;
                    }
                }
            }
            V2d size;
            if (spriteModel.getTextureInfo() != null) {
                size = spriteModel.getRequestedSize();
            } else {
                size = getViewSize();
            }

            // The hit box is 40% of the sprite in MMORTS and 75% otherwise, truncated. A 64x64
            // sprite gives 25x25 or 48x48. params.clickSize overrides this.
            V2d clickSize = new V2d((int) (size.getX() * (GS.isMMORTS() ? 0.4 : 0.75)),
                    (int) (size.getY() * (GS.isMMORTS() ? 0.4 : 0.75)));
            V2f viewPos = spriteModel.getPosition();
            if (Calculator.contains(params.center != null ? V2f.add(viewPos, params.center) : viewPos,
                    params.clickSize != null ? params.clickSize : clickSize,
                    ((UIEvent) event).getShiftedPosition())) {
                // Acts as a toggle: a click on the unit while any menu is open closes this view's
                // buttons instead of reopening.
                if (!contextMenuShown) {
                    showContextMenu();
                    return true;
                } else {
                    clearContextButtons();
                }
            } else {
                clearContextButtons();
            }
        } else if (event.getEventType() == GameEvent.MOVE_MODIFIER_FINISHED) {
            if (GS.isMMORTS()) {
                ((IsometricLayer) ctx.getLayerManager().getUnitsLayer()).setNeedSorting();
            }
            if (nextState != null && currentWorkType == null) {
                // nextState is cleared only when a direction was queued with it; nextDirection
                // itself is left in place.
                if (nextDirection != null) {
                    changeUnitState(nextState, nextDirection);
                    nextState = null;
                }
            }
        }
        return false;
    }

    /**
     * hp -1 hides the bar. With SHOW_NOT_FULL the bar appears only below 7. With lifeLevels == 2,
     * frame 0 is used below 6 and frame 1 for 6 or 7. Any other positive lifeLevels uses the life
     * value itself as the frame index, for the body and the shadow alike.
     */
    public void changeLife(int hp) {
        if (lifeBar != null) {
            if (hp == -1) {
                foreGroundPlayables.remove(lifeBar);
            } else {
                lifeBar.setLife(hp);
                if (params.showLifeBar == ShowLifeBar.SHOW_NOT_FULL) {
                    if (hp < 7)
                        showLifeBar();
                    else foreGroundPlayables.remove(lifeBar);
                }
                if (params.lifeLevels > 0) {
                    if (params.lifeLevels == 2) {
                        if (hp < 6) {
                            textureInfo.setPosition(0);
                            if (shadowTexture != null) shadowTexture.setPosition(0);
                        } else {
                            textureInfo.setPosition(1);
                            if (shadowTexture != null) shadowTexture.setPosition(1);
                        }
                    } else {
                        textureInfo.setPosition(lifeBar.getLife());
                        if (shadowTexture != null) shadowTexture.setPosition(lifeBar.getLife());
                    }
                }
            }
        }
    }

    /**
     * Returns 0 before init has created the bar.
     */
    public int getLife() {
        if (lifeBar != null) return lifeBar.getLife();
        return 0;
    }

    /**
     * Attack-frame callback, see the class comment; does nothing until setRunOnAttack is called.
     */
    @Override
    public void run() {
        if (runOnAttack != null) {
            runOnAttack.run();
        }
    }

    /**
     * Detaches the view from the units and foreground layers and empties its own lists; the graves
     * layer is not touched here.
     */
    public void remove() {
        effects.clear();
        playables.clear();
        foreGroundPlayables.clear();
        clearContextButtons();
        ctx.getLayerManager().getUnitsLayer().remove(this);
        if (icon != null) {
            ctx.getLayerManager().getForegroundLayer().remove(icon);
        }
        if (questIcon != null) {
            ctx.getLayerManager().getForegroundLayer().remove(questIcon);
        }

    }

    /**
     * Clamps current mana to the maximum. A maximum of 0 or less is ignored entirely. The mana bar
     * is created lazily at y 36 the first time a positive maximum arrives.
     */
    public void setMana(int currentMana, int maxMana) {
        if (currentMana > maxMana) {
            currentMana = maxMana;
        }
        if (maxMana > 0) {
            if (manaBar == null) {
                manaBar = new ManaBar(ctx, maxMana);
                manaBar.setPosition(new V2d(0, 36));
                foreGroundPlayables.add(manaBar);
            }
            manaBar.setMaxMana(maxMana);

            manaBar.setMana(currentMana);
        }

    }

    public String getUId() {
        return UId;
    }

    /**
     * The label is refreshed because the UId takes priority over params.label in updateLabel.
     */
    public void setUId(String UId) {
        this.UId = UId;
        updateLabel();
    }

    /**
     * Toggles between a new target icon (with a different texture in Omega mode) and no icon. No
     * list is changed here; callers reach the icon through getTargetIcon, and death removes it
     * from the overlays.
     */
    public void switchTargetIcon() {
        if (targetIcon == null) {
            targetIcon = new Icon(ctx, GS.isOmega()?new TextureInfo(CommonPack.UI_CONTROLLS, 10):new TextureInfo(CommonPack.CONTEXT_BUTTONS, 20),
                    params.center != null ? params.center : new V2d(0, 0), true);
        } else {
            targetIcon = null;
        }
    }

    public TextLabel getNameLabel() {
        return nameLabel;
    }

    public String getLabel() {
        return nameLabel != null ? nameLabel.getText() : "";
    }

    public void setLevel(int level) {
        this.level = level;
        updateLabel();

    }

    public int getLevel() {
        return level;
    }

    public void setSpecialCharacters(String special) {
        this.specialCharacters = special;
        updateLabel();
    }

    public String getSpecialCharacters() {
        return specialCharacters;
    }

    /**
     * Text priority is specialCharacters, then UId, then params.label. When the result is empty,
     * nothing changes, and an existing label keeps its old text. The label is created once and
     * later only retexted.
     */
    private void updateLabel() {
        if (noLabel) return;
        String txt = "";
        if (params.label != null) {
            txt = params.label;
        }

        if (UId != null) {
            txt = UId;
        }
        if (specialCharacters != null) {
            txt = specialCharacters;
        }
        if (!txt.equals("")) {
            if (nameLabel == null) {
                TextInfo textInfo = new TextInfo(txt,
                        GS.isOmega() ? 12 : 20,
                        -1,
                        GS.isOmega() ? ClientGS.settings.DEFAULT_BOLD_FONT : ClientGS.settings.DEFAULT_FONT);
                textInfo.setAlign(TextAlign.CENTER);
                // The vertical offset is -8 in Omega, -6 in MMORTS and -18 otherwise, plus
                // labelMargin and labelPosition.y. For example, a margin of 4 gives -14 in the
                // default mode.
                nameLabel = new TextLabel(ctx, textInfo, new V2d(params.labelPosition.getX(),
                        (GS.isOmega() ? -8 : (GS.isMMORTS() ? -6 : -18))
                                + params.labelMargin + params.labelPosition.getY()));
                nameLabel.getSpriteModel().setShiftable(true);
                nameLabel.getSpriteModel().setContainsRelativePositioning(true);
                if (params.center != null)
                    nameLabel.getSpriteModel().getPosition().add(params.center);
                // With SHOW_AFTER_CLICK the label is built but hidden, and noLabel blocks further
                // updates until displayContextMenu clears it.
                if (params.showLifeBar != ShowLifeBar.SHOW_AFTER_CLICK) {
                    foreGroundPlayables.add(nameLabel);
                } else noLabel = true;

            } else {
                nameLabel.setText(txt, nameLabel.getColor());
            }
        }
    }

    public boolean isLabelVisible() {
        return nameLabel != null && !noLabel;
    }

    public void hideLabel(boolean hide) {
        noLabel = hide;
    }

    /**
     * type.direction picks the mode. 0 reuses the ATTACK animation. -1 stops and plays a separate
     * effect animation, mirrored for directions from SW onward. Any other value swaps in a "work/"
     * texture, with a per-direction suffix when it is 8. A null type stops only when work is
     * active; otherwise only the direction is stored.
     */
    public void startWorking(ClientWorkType type, Direction direction) {
        this.direction = direction;
        if (type != null) {
            L.d("start working " + type.name + "");
            currentWorkType = type;
            if (type.direction == 0) {
                forceUnitState(UnitStateDefinitions.ATTACK, direction);
            } else if (type.direction == -1) {
                forceUnitState(UnitStateDefinitions.STOP, direction);
                workAnimation = effectsManager.createAnimation(type.name, this);
                workAnimation.getSpriteModel().getTextureInfo().setFlip(direction.getDirectionId() >= Direction.SW.getDirectionId());
            } else {
                if (workAnimation != null) {
                    getForeGroundPlayables().remove(workAnimation);
                    workAnimation = null;
                }
                TexturePack texture;
                if (type.direction == 8) {
                    // getDirection() already returns the direction stored at the top of this
                    // method.
                    texture = TexturePack.getTexture("work/" + type.name + "_" + getDirection().getDirectionName());
                } else {
                    texture = TexturePack.getTexture("work/" + type.name);
                }
                textureInfo = new TextureInfo(texture);
                spriteModel.setTextureInfo(textureInfo);
                spriteModel.setTextureNumber(0);
                if (params.scale != 1.0) {
                    spriteModel.scale(params.scale);
                }
                AnimationModifier modifier;
                if (type.sound == null) {
                    modifier = new AnimationModifier(ctx, frameLength);
                } else {
                    modifier = new AnimationModifier(ctx, frameLength, type.sound, type.frame_sound);
                }
                // Uses the same 1500 cap as ATTACK in forceUnitState: any frequency above it
                // becomes 1500 plus a pause of the remainder.
                if (frequency != -1) {
                    if (frequency > 1500) {
                        modifier.updateFrequency(1500);
                        modifier.setPauseTime(frequency - 1500);
                    } else
                        modifier.updateFrequency(frequency);
                }
                spriteModel.setAnimateModifier(modifier);
            }
        } else if (currentWorkType != null) {
            L.d("stop working ");
            currentWorkType = null;
            forceUnitState(UnitStateDefinitions.STOP, direction);
        }
    }

    /**
     * Subclasses choose the texture for each unit state; init and forceUnitState depend on it, and
     * it may return null.
     */
    public abstract TextureInfo getTextureInfo(UnitState unitState);

    public boolean showOnMiniMap() {
        return params.displayOnMiniMap;
    }

    /**
     * Builds a sibling of the same runtime class through its public (GameContext) constructor and
     * shares the same params object; no other state is copied. On failure it prints the stack
     * trace and returns null.
     */
    public EntityView create() {
        try {
            EntityView playable = getClass().getConstructor(GameContext.class).newInstance(ctx);
            playable.params = params;
            return playable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getSpec() {
        return params.spec;
    }

    /**
     * Frame 0 of QUEST_ICONS marks a ready quest. Hiding removes the icon from the foreground
     * layer and drops it. The icon is placed from viewPosition at call time, and walk does not
     * move it.
     */
    public void setQuestReady(boolean show) {
        if (show) {
            if (questIcon == null) {
                questIcon = new Icon(ctx, new TextureInfo(CommonPack.QUEST_ICONS, 0), V2d.add(viewPosition, new V2d(0, ClientGS.settings.STATE_ICON_VCENTER)));
                ctx.getLayerManager().getForegroundLayer().addPlayable(questIcon);
            } else {
                questIcon.setTexture(new TextureInfo(CommonPack.QUEST_ICONS, 0));
            }
        } else {
            ctx.getLayerManager().getForegroundLayer().remove(questIcon);
            questIcon = null;
        }
    }

    /**
     * Always replaces any existing quest icon with frame 1, at the current viewPosition.
     */
    public void setQuestLevel() {
        if (questIcon != null)
            ctx.getLayerManager().getForegroundLayer().remove(questIcon);
        questIcon = new Icon(ctx, new TextureInfo(CommonPack.QUEST_ICONS, 1), V2d.add(viewPosition, new V2d(0, ClientGS.settings.STATE_ICON_VCENTER)));
        ctx.getLayerManager().getForegroundLayer().addPlayable(questIcon);

    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setRange(int range) {
        this.range = range;

    }

    /**
     * Adds the range circle at most once per open menu and reports whether it did, which lets
     * displayContextMenu count it as an open menu. The diameter is range*TILE_SIZE*2 plus the view
     * width: range 3, tile 32 and width 64 give 256.
     */
    private boolean showRange() {
        if (range > 0 && !contextButtons.contains(rangeIcon)) {
            rangeIcon = new Icon(ctx, new TextureInfo(CommonPack.TOWER_RANGE, 0), getCenter() != null ? getCenter() : new V2d());
            rangeIcon.getSpriteModel().setRequestedSize(new V2d(range * ClientGS.settings.TILE_SIZE * 2 + getViewSize().getX()));
            contextButtons.add(rangeIcon);
            return true;
        }
        return false;
    }

    public void changeTexture(int position) {
        this.getSpriteModel().setTextureNumber(position);
    }

    public V2d getCenter() {
        return params.center;
    }

    public void setCurrentAttackSound(String value) {
        L.d("setCurrentAttackSound=" + value);
        currentAttackSound = value;

    }

    public void hideLifeBar() {
        foreGroundPlayables.remove(lifeBar);
    }

    public void showLifeBar() {

        if (!foreGroundPlayables.contains(lifeBar)) {
            foreGroundPlayables.add(lifeBar);
        }
    }

    /**
     * A duration above 0 is in seconds: the icon loops, and a SpellEndEvent removes it after
     * duration*1000 ms. Otherwise it plays once, leaves playables on its last frame, and is
     * dropped from stateIcons after 800 ms. Nothing happens if no "state"+spell animation exists.
     */
    public void showStateIcon(int spell, int duration) {
        Icon animation = effectsManager.createAnimation("state" + spell, null);
        if (animation != null) {
            AnimationModifier animationModifier = (AnimationModifier) animation.getSpriteModel().getAnimationModifier();
            if (duration > 0) {
                animationModifier.setLoop(true);
                ctx.getTaskExecutor().addTask(this, new SpellEndEvent(animation), duration * 1000L);
            } else {
                animationModifier.setLoop(false);
                animationModifier.setFrameAction(Integer.MAX_VALUE, () -> playables.remove(animation));
                ctx.getTaskExecutor().addTask(this, new SpellEndEvent(animation), 800L);
            }
            playables.add(animation);
            stateIcons.add(animation);
            updateStateIcons();
        }
    }

    /**
     * Centres icons on HCENTER steps with integer division. Three icons with step 20 give -1*20 =
     * -20, so the positions are -20, 0 and 20. Two icons give -20 + 10, so the positions are -10
     * and 10.
     */
    private void updateStateIcons() {
        int y = ClientGS.settings.STATE_ICON_VCENTER;
        int x = ClientGS.settings.STATE_ICON_HCENTER;
        for (int i = 0; i < stateIcons.size(); i++) {
            int coeff = i;
            int X = -stateIcons.size() / 2 * x + coeff * x;
            if (stateIcons.size() % 2 == 0) X += x / 2;
            stateIcons.get(i).setPosition(new V2d(X, y));
        }
    }

    public void setContextMenuListener(ContextMenuListener contextMenuListener) {
        this.contextMenuListener = contextMenuListener;
    }

    /**
     * The menu content comes from the listener, which receives this view.
     */
    private void showContextMenu() {
        contextMenuListener.getContextMenu(this);
    }

    /**
     * Each entry is both a CONTEXT_BUTTONS frame and the action id passed back to the listener.
     * One button sits at (0, size*startRow). Two buttons sit at -size/2 and +size/2 on row 1.
     * Three or more fill columns -1, 0 and 1 row by row from startRow.
     */
    public void displayContextMenu(ArrayList<Integer> buttons, V2d buttonSize, V2d offsetPosition) {
        if (showRange() || buttons.size() > 0) {
            contextMenuShown = true;
        }
        // Reveals the life bar and label that SHOW_AFTER_CLICK kept hidden.
        if (!foreGroundPlayables.contains(lifeBar) && params.showLifeBar == ShowLifeBar.SHOW_AFTER_CLICK) {
            noLabel = false;
            foreGroundPlayables.add(lifeBar);
            updateLabel();
        }

        buttonSize = new V2d(UIHelper.calculateIconSize(buttonSize));
        if (GS.isMMORTS()) {
            buttonSize.mul(0.5);
        }

        // Width 64 gives 64 / 1.0666666 = 60 (truncated), so the spacing is slightly tighter than
        // the icon size.
        int size = (int) (buttonSize.getX() / 1.0666666);
        // near the bottom of the view the menu is moved above the unit
        int verticalOffset = position.getY() > (offsetPosition.getY() / ClientGS.settings.TILE_SIZE) - 5 ? (int) (size * -3.5) : 0;
        int column = -1;
        int offset = contextMenuStartRow;
        for (int i = 0; i < buttons.size(); i++) {
            V2d position = new V2d(0, size * offset);

            if (buttons.size() > 1) {
                if (buttons.size() == 2) {
                    position = new V2d((i == 0 ? -size : size) / 2, size);
                } else {
                    // With four buttons of size 60 and startRow 1, the layout is (-60,60), (0,60),
                    // (60,60), then (-60,120).
                    position = new V2d(column * size, size * offset);
                    column++;
                    if (column == 2) {
                        offset++;
                        column = -1;

                    }
                }
            }
            if (verticalOffset != 0) {
                position.setY(position.getY() + verticalOffset);
            }
            // manual position
            if (params.center != null) {
                position.add(params.center);
            }
            int finalIndex = buttons.get(i);
            Button button = new Button(ctx, new TextureInfo(CommonPack.CONTEXT_BUTTONS, finalIndex), position, true);
            addContextButton(button, buttonSize);
            // A click runs the listener action for this index, then closes the menu and consumes
            // the event.
            button.setOnClickListener(() -> {
                contextMenuListener.execute(this, finalIndex);
                clearContextButtons();
                return true;
            });
        }
    }

    private void addContextButton(Button playable, V2d iconSize) {
        playable.getSpriteModel().setContainsRelativePositioning(true);
        contextButtons.add(playable);
        playable.getSpriteModel().setRequestedSize(iconSize);

    }

    public ArrayList<Playable> getContextButtons() {
        return contextButtons;
    }

    /**
     * The shared flag is reset only if this view actually held buttons, so calls on views without
     * a menu leave another view's open menu flagged.
     */
    private void clearContextButtons() {
        if (!contextButtons.isEmpty()) {
            contextButtons.clear();
            contextMenuShown = false;
        }

    }

    protected boolean isNearHero(V2d cameraOffset) {
        return contextMenuListener != null && contextMenuListener.isNearHero(cameraOffset);
    }

    public Playable getTargetIcon() {
        return targetIcon;
    }

    public V2d getViewSize() {
        return params.viewSize;
    }

    public V2d getPosition() {
        return position;
    }

    public void setPosition(V2d position) {
        this.position.setXY(position);
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void addLight(GameLight light) {
        this.light = light;
    }

    public GameLight getLight() {
        return light;
    }

    public String getAnimation() {
        return params.animation;
    }

    public void setRunOnAttack(Runnable runnable) {
        this.runOnAttack = runnable;
    }

    /**
     * Plays one non-looping ATTACK facing a point compared with the sprite's pixel position. The
     * last-frame action restores the work or the state and direction saved before the throw.
     */
    public void throwSomething(V2d position) {
        UnitState tempState = state;
        Direction tempDirection = getDirection();
        Direction direction = Direction.getDirection(getSpriteModel().getPosition().toV2d(), position);
        forceUnitState(UnitStateDefinitions.ATTACK, direction);
        ((AnimationModifier) spriteModel.getAnimationModifier()).setLoop(false);
        ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameAction(Integer.MAX_VALUE, () -> {
            if (currentWorkType != null) {
                startWorking(currentWorkType, tempDirection);
            } else forceUnitState(tempState, tempDirection);
        });
    }

    public boolean hasEffect(int effect) {
        return effects.contains(effect);
    }

    public void addEffect(int effect) {
        effects.add(effect);
    }

    public void removeEffect(int effect) {
        effects.remove(effect);
    }

    public boolean isWoman() {
        return false;
    }

    public void updateShadow(boolean show) {
        if (shadowIcon != null) {
            if (show) {
                if (!getContainedPlayables().contains(shadowIcon)) {
                    getContainedPlayables().add(shadowIcon);
                }
            } else {
                getContainedPlayables().remove(shadowIcon);
            }
        }
    }

    public String getName() {
        return params.name;
    }

    /**
     * Stores the value for later state changes and applies it at once. Attack and work animations
     * cap it at 1500 and turn the rest into a pause; other states use it in full.
     */
    public void setAnimationFrequency(int value) {
        frequency = value;
        if (spriteModel.getAnimationModifier() != null) {
            AnimationModifier animationModifier = (AnimationModifier) spriteModel.getAnimationModifier();
            animationModifier.setPauseTime(0);
            if (state != UnitStateDefinitions.ATTACK && currentWorkType == null) {
                animationModifier.updateFrequency(value);
            } else {
                if (value > 1500) {
                    ((AnimationModifier) spriteModel.getAnimationModifier()).updateFrequency(1500);
                    ((AnimationModifier) spriteModel.getAnimationModifier()).setPauseTime(value - 1500);
                } else
                    animationModifier.updateFrequency(value);
            }
        }
    }

    public void castingSpell(boolean b) {
        // hook for subclasses, does nothing by default
    }
}
