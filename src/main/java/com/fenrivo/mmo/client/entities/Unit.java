/*
 * Character view that builds its TextureInfo from a unit state, a facing and an optional ordered
 * list of parts (composition). In MMORTS mode it stacks one "common/" texture per part over a
 * stop, walk, attack, shot or mow base; otherwise it picks one texture named by state and
 * direction, or under Omega a body layer plus part layers, and may also pick sounds.
 * setComposition and setColorMatrix reset the sprite's texture number and reapply the rebuilt
 * texture. castingSpell starts or ends a looping spell animation, but only while the unit stands
 * still.
 */
package com.fenrivo.mmo.client.entities;

import com.fenrivo.mmo.client.EffectsManager;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.SoundDefinitions;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.UnitState;
import com.fenrivo.mmo.client.UnitStateDefinitions;
import com.fenrivo.mmo.client.view.model.modifiers.AnimationModifier;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.Direction;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.RandomGenerator;
import com.fenrivo.mmo.common.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Unit extends EntityView {

    /**
     * Part paths, one texture layer per entry in list order; in MMORTS mode setComposition may
     * move the last entry to the front.
     */
    public ArrayList<String> composition;
    /**
     * Other layer order used for side views and shots in MMORTS mode; null unless setComposition
     * moved a back part.
     */
    public ArrayList<String> composition2;

    /**
     * Per-instance color override; getColorMatrix ignores it while a work type is active.
     */
    private float[] uniqueColorMatrix;

    public Unit(GameContext ctx) {
        super(ctx);
        // One TextureInfo is owned by the unit and rewritten by each getTextureInfo call, so
        // callers get the same mutable object every time.
        textureInfo = new TextureInfo();
    }

    @Override
    public TextureInfo getTextureInfo(UnitState state) {
        return getTextureInfo(state, getDirection());
    }

    public TextureInfo getTextureInfo(UnitState state, Direction direction) {
        // Null or O falls back to N, so the direction calls below never see null.
        if (direction == null || direction.equals(Direction.O)) {
            direction = Direction.N;
        }
        boolean attack = false;
        StringBuilder textureBase = new StringBuilder("stop");
        // The cast means any state that is not a UnitStateDefinitions throws ClassCastException.
        UnitStateDefinitions state1 = (UnitStateDefinitions) state;
        if (GS.isMMORTS()) {
            textureInfo.initTexture(0);
            // Death draws every part's "/death" texture except back, offhand and weapon parts,
            // regardless of direction.
            if (state.equals(UnitStateDefinitions.DEATH)) {
                if (composition != null) {
                    for (String prop : composition) {
                        if (prop.contains("/back/") || prop.contains("/offhand/") || prop.contains("/weapon/")) {
                        } else {
                            textureInfo.addTexture(TexturePack.getTexture("common/" + prop + "/death"));
                        }
                    }
                }
                return textureInfo;
            }
            if (state.equals(UnitStateDefinitions.WALK)) {
                // If the unit lists WALK2, attack is set and the walk textures get the "_a"/"_b"
                // suffix below.
                attack = params.states.contains(UnitStateDefinitions.WALK2);
                textureBase = new StringBuilder("walk");
            } else if (state.equals(UnitStateDefinitions.ATTACK)) {
                attack = params.states.contains(UnitStateDefinitions.ATTACK2);
                textureBase = new StringBuilder("attack");
            } else if (!params.states.contains(UnitStateDefinitions.STOP)) {
                if (params.states.contains(UnitStateDefinitions.ATTACK) || params.states.contains(UnitStateDefinitions.ATTACK2)) {
                    attack = params.states.contains(UnitStateDefinitions.ATTACK2);
                    textureBase = new StringBuilder("attack");
                } else {
                    attack = params.states.contains(UnitStateDefinitions.WALK2);
                    textureBase = new StringBuilder("walk");
                }
            }
            boolean shot = false;
            // A ranged attack (runOnAttack set) uses "shot", otherwise a mowing work type uses
            // "mow"; both set shot, which drops the suffix and prefers composition2.
            if (state.equals(UnitStateDefinitions.ATTACK) && runOnAttack != null) {
                shot = true;
                textureBase = new StringBuilder("shot");
            } else {
                if (currentWorkType != null && currentWorkType.name.equals("mowing")) {
                    textureBase = new StringBuilder("mow");
                    shot = true;
                }
            }
            // Facings with ids from E through SW count as side views.
            boolean sideView = direction.getDirectionId() >= Direction.E.getDirectionId() && direction.getDirectionId() <= Direction.SW.getDirectionId();

            // SW and any facing with a higher id are flipped.
            textureInfo.setFlip(direction.getDirectionId() >= Direction.SW.getDirectionId());

            ArrayList<String> composition1;
            // initTexture already cleared the stack, so without parts the result has no layers.
            if (composition == null) {
                return textureInfo;
            }
            if ((sideView || shot) && composition2 != null) {
                composition1 = composition2;
            } else {
                composition1 = composition;
            }
            for (String prop : composition1) {

                // Example: part "hero/body", base walk, attack set and a side view give
                // "common/hero/body/walk_a".
                String texture = "common/" + prop + "/" + textureBase.toString();
                if (attack && !shot) {
                    texture = texture + "_" + (sideView ? "a" : "b");
                }
                textureInfo.addTexture(TexturePack.getTexture(texture));
            }

        } else {
            // Starts as the state's name; an attack may replace it with a weapon name below.
            String param = state1.getName();
            // Each STOP request near the hero plays a random sound picked from the "stop" sound
            // map, when that map exists.
            if (state == UnitStateDefinitions.STOP) {
                HashMap<String, Integer> map = params.sounds.get("stop");
                if (map != null) {
                    if (isNearHero(position)) {
                        ctx.getEffectsManager().playSound(RandomGenerator.getRandomString(map));
                    }
                }
            }
            // A unit without a STOP animation shows attack frames if it lists ATTACK, else walk
            // frames, for the current direction.
            if (state == UnitStateDefinitions.STOP && !params.states.contains(UnitStateDefinitions.STOP)) {
                TexturePack tex;
                if (params.states.contains(UnitStateDefinitions.ATTACK)) {
                    tex = TexturePack.getTexture("attack_" + direction.getDirectionName(), getColorMatrix(), getSpec());
                } else {
                    tex = TexturePack.getTexture("walk_" + direction.getDirectionName(), getColorMatrix(), getSpec());
                }
                textureInfo.setTexture(tex, 0);
            } else if (params.states.contains(state1)) {
                String direct = direction.getDirectionName();
                if (state == UnitStateDefinitions.STOP && params.states.contains(UnitStateDefinitions.STOP)) {
                    // Omega standing pose: a body layer from units/<spec>/<param>, then one layer
                    // per part, skipping "punch" and "blank/" parts. A "name:matrix" part splits
                    // at the colon into a texture name and a color matrix parsed from the rest.
                    if (GS.isOmega()) {
                        // Here initTexture gets the direction id, while these texture names carry
                        // no direction suffix.
                        textureInfo.initTexture(direction.getDirectionId());
                        textureInfo.addTexture(TexturePack.getTexture("units/" + params.spec + "/" + param, getColorMatrix()));
                        for (int i = 0; composition != null && i < composition.size(); i++) {
                            if (composition.get(i).contains("punch") || composition.get(i).contains("blank/")) {
                                continue;
                            }
                            if (composition.get(i).contains(":")) {
                                String[] splt = composition.get(i).split(":");
                                textureInfo.addTexture(TexturePack.getTexture("units/" + splt[0] + "_" + param, TextUtil.parseMatrix(splt[1])));
                            } else {
                                textureInfo.addTexture(TexturePack.getTexture("units/" + composition.get(i) + "_" + param));
                            }

                        }
                        return textureInfo;
                    }
                    TexturePack tex = TexturePack.getTexture(param + "_" + direct, getColorMatrix(), getSpec());
                    textureInfo.setTexture(tex, 0);
                } else {
                    // When attacking, a last part starting with "attack" supplies the weapon name
                    // as its next-to-last path segment, e.g. "attack/sword/x" gives "sword", so
                    // that part needs at least one "/". An empty composition means a bare-handed
                    // "punch".
                    if (composition != null && state1.equals(UnitStateDefinitions.ATTACK)) {
                        if (composition.size() > 0) {
                            String last = composition.get(composition.size() - 1);
                            if (last.startsWith("attack")) {
                                String[] segments = last.split("/");
                                param = segments[segments.length - 2];
                            }
                        } else {
                            param = "punch";
                        }
                    }
                    // Omega replaces the "attack" sound map on every call: the current attack
                    // sound if set, else a punch or shot sound by weapon name, else an empty map.
                    if (GS.isOmega()) {
                        HashMap<String, Integer> map = new HashMap<>();
                        if (currentAttackSound != null) {
                            map.put(currentAttackSound, 10);
                            L.d("attackSound put=" + currentAttackSound);
                        } else {
                            if (param.equals("punch")) {
                                map.put(SoundDefinitions.PUNCH.getName(), 10);
                                L.d("attackSound punch");
                            } else if (param.equals("gun")) {
                                L.d("attackSound gun");
                                map.put(SoundDefinitions.SHOT1.getName(), 10);
                            }
                        }
                        params.sounds.put("attack", map);
                    }
                    String dir = direct;
                    // Omega death uses only two facings: NE for direction ids up to 3, SW above.
                    if (state1.equals(UnitStateDefinitions.DEATH) && GS.isOmega()) {
                        if (direction.getDirectionId() <= 3) {
                            dir = Direction.NE.getDirectionName();
                        } else {
                            dir = Direction.SW.getDirectionName();
                        }
                    }
                    // Omega layered pose: body from units/<spec>/<param>_<dir>, then parts. Parts
                    // starting with "attack" are added only while attacking or when walkWithWeapon
                    // is set, and "blank/" parts are skipped.
                    if (GS.isOmega()) {
                        textureInfo.initTexture(0);
                        textureInfo.addTexture(TexturePack.getTexture("units/" + params.spec + "/" + param + "_" + dir, getColorMatrix()));
                        for (int i = 0; composition != null && i < composition.size(); i++) {
                            if (state1.equals(UnitStateDefinitions.ATTACK) ||
                                    !composition.get(i).startsWith("attack") || params.walkWithWeapon) {

                                if (composition.get(i).contains("blank/")) {
                                    continue;
                                }
                                if (composition.get(i).contains(":")) {
                                    String[] splt = composition.get(i).split(":");
                                    // The colon form works as in the standing pose, with
                                    // "_<param>_<dir>" added to the name.
                                    textureInfo.addTexture(TexturePack.getTexture("units/" + splt[0] + "_" + param + "_" + dir, TextUtil.parseMatrix(splt[1])));
                                } else {
                                    textureInfo.addTexture(TexturePack.getTexture("units/" + composition.get(i) + "_" + param + "_" + dir));
                                }
                            }
                        }
                        return textureInfo;
                    }
                    // Outside Omega one texture "<param>_<direction>" is used, tinted by the color
                    // matrix and spec.
                    TexturePack tex = TexturePack.getTexture(param + "_" + direct, getColorMatrix(), getSpec());
                    textureInfo.setTexture(tex, 0);
                }
            }
        }
        return textureInfo;
    }

    @Override
    public void castingSpell(boolean start) {
        L.d("casting spell " + start);
        // In any state other than STOP the call does nothing.
        if (state == UnitStateDefinitions.STOP) {
        if (!start) {
            // Ending does not cut the animation off: it sets the loop count to 1 and installs an
            // end action.
            final AnimationModifier animationModifier = (AnimationModifier) spriteModel.getAnimationModifier();
            if (animationModifier != null) {
                // The action clears itself and the sprite's modifier before forcing STOP, so a
                // later start sees no modifier and can run again.
                animationModifier.setEndAction(() -> {
                    animationModifier.setFrameNumber(0);
                    animationModifier.setEndAction(null);
                    spriteModel.setAnimateModifier(null);
                    forceUnitState(UnitStateDefinitions.STOP, getDirection());
                });
                animationModifier.setLoopCount(1);
            }
        } else {
            // A modifier already present means an animation is running, so a repeated start is
            // ignored.
            if (spriteModel.getAnimationModifier() != null) {
                return;
            }
            // Order of choice: a dedicated spell texture at value 100, else the state mapped to
            // replace SPELL, else the death texture with length 2, both at value 150.
            if (params.states.contains(UnitStateDefinitions.SPELL)) {
                TexturePack tex = TexturePack.getTexture("spell_" + getDirection().getDirectionName(), getColorMatrix(), getSpec());
                textureInfo.setTexture(tex, 0);
                spriteModel.setTextureInfo(textureInfo);
                AnimationModifier md = new AnimationModifier(ctx, 100, true);
                spriteModel.setAnimateModifier(md);
            } else if (params.stateReplaces.containsKey(UnitStateDefinitions.SPELL)) {
                TexturePack tex = TexturePack.getTexture(params.stateReplaces.get(UnitStateDefinitions.SPELL).state.getName() + "_" + getDirection().getDirectionName(), getColorMatrix(), getSpec());
                textureInfo.setTexture(tex, 0);
                spriteModel.setTextureInfo(textureInfo);
                int val = params.stateReplaces.get(UnitStateDefinitions.SPELL).length;
                // -1 keeps the texture's own length.
                if (val != -1) {
                    textureInfo.setLength(val);
                }
                AnimationModifier md = new AnimationModifier(ctx, 150, true);
                spriteModel.setAnimateModifier(md);
            } else if (params.states.contains(UnitStateDefinitions.DEATH)) {
                TexturePack tex = TexturePack.getTexture("death_" + getDirection().getDirectionName(), getColorMatrix(), getSpec());
                textureInfo.setTexture(tex, 0);
                spriteModel.setTextureInfo(textureInfo);
                textureInfo.setLength(2);
                AnimationModifier md = new AnimationModifier(ctx, 150, true);
                spriteModel.setAnimateModifier(md);
            }
        }
        }
    }

    @Override
    public void init(EffectsManager effectsManager) {
        super.init(effectsManager);
        // Applying the configured composition here also refreshes the sprite texture.
        if (params.composition != null) {
            setComposition(params.composition);
        }
    }

    @Override
    public boolean isWoman() {
        return params.woman;
    }

    /**
     * Keeps the given list itself, not a copy. In MMORTS mode the list must not be empty. A last
     * "/back/" part is moved to the front of composition2 only, e.g. [body, weapon, x/back/cape]
     * gives composition2 [x/back/cape, body, weapon].
     */
    public void setComposition(ArrayList<String> composition) {
        this.composition = composition;
        composition2 = null;
        if (GS.isMMORTS()) {
            if (composition.get(composition.size() - 1).contains("/back/")) {
                composition2 = new ArrayList<>(composition);
                composition2.add(0, composition2.remove(composition2.size() - 1));
            } else if (composition.get(composition.size() - 1).contains("/offhand/")) {
                composition2 = new ArrayList<>(composition);
                // For a last "/offhand/" part the caller's own list is reordered, since
                // this.composition is that same list, and composition2 holds the order from before
                // the move.
                this.composition.add(0, composition.remove(composition.size() - 1));
            }
        }
        // Before init there is no sprite model, so only the list is stored.
        if (spriteModel != null) {
            spriteModel.setTextureNumber(0);
            spriteModel.setTextureInfo(getTextureInfo(state));
        }
    }

    public ArrayList<String> getComposition() {
        return this.composition;
    }

    private float[] getColorMatrix() {
        // The override applies only while no work type is active; otherwise the params matrix is
        // used.
        if (uniqueColorMatrix != null && currentWorkType == null) {
            return uniqueColorMatrix;
        }
        return params.colorMatrix;
    }

    public void setColorMatrix(float[] matrix) {
        uniqueColorMatrix = matrix;
        // The matrix is always stored, but the sprite is refreshed only when no work type is
        // active, because getColorMatrix would ignore the override then.
        if (spriteModel != null && currentWorkType == null) {
            spriteModel.setTextureNumber(0);
            spriteModel.setTextureInfo(getTextureInfo(state));
        }
    }
}
