package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.view.model.modifiers.AnimationModifier;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The game's visual effects: sprite animations from animations.list (shown over an entity or
 * wherever the caller puts them) and particle effects (effects/ID.txt) run by the game listener,
 * standing at a point, following an entity or flying to a target.
 */
public class EffectsManager {
    /**
     * How fast a flying effect moves: this many pixels every 85 ms.
     */
    private static final int FLIGHT_SPEED = 10;

    private final GameContext ctx;
    private final HashMap<String, Animation> animations = new HashMap<>();
    private float effectsLevel;

    public EffectsManager(GameContext ctx, float effectsLevel) {
        this.ctx = ctx;
        load(effectsLevel);
    }

    /**
     * Sets the effects level (0 turns the particle effects off) and reads animations.list once.
     * Each line reads: name size length frameLength position, then optional "noloop" and
     * "sound:NAME". A bad line stops the reading; the lines before it stay.
     */
    public void load(float effectsLevel) {
        this.effectsLevel = effectsLevel;
        if (!animations.isEmpty()) {
            return;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("animations.list")));
            String line;
            while ((line = br.readLine()) != null) {
                String[] fields = line.split(" ");
                animations.put(fields[0], new Animation(fields));
            }
        } catch (Exception e) {
            L.error("Error loading animations", e);
        } finally {
            IOUtil.closeQuietly(br);
        }
    }

    /**
     * Returns null for an unknown name. The icon is added over the entity (at the animation's
     * position from its centre) when one is given.
     */
    public Icon createAnimation(String name, EntityView entityView) {
        Animation a = animations.get(name);
        if (a == null) {
            return null;
        }
        TextureInfo textureInfo = new TextureInfo(TexturePack.getTexture("animations/" + name), 0, a.length);
        Icon animation = new Icon(ctx, textureInfo, a.position, a.size);
        AnimationModifier modifier = new AnimationModifier(ctx, a.frameLength, a.loop);
        if (a.sound != null) {
            modifier.setSound(a.sound);
        }
        animation.getSpriteModel().setAnimateModifier(modifier);
        if (entityView != null) {
            entityView.getForeGroundPlayables().add(animation);
        }
        return animation;
    }

    /**
     * Runs particle effect number effect: on the entity when one is given, else at start (in
     * tiles). With an end (in pixels) the effect flies there, and hitEffect (when above 0) plays
     * where it lands. repeat runs the whole effect that many times in a row.
     */
    public void runEffect(int effect, EntityView entityView, V2d start, V2d end, int hitEffect, int repeat) {
        V2d from = entityView != null ? null : V2d.mul(start, ClientGS.settings.TILE_SIZE);
        run(effect, entityView, from, end, hitEffect, Math.max(repeat, 1));
    }

    private void run(int effect, EntityView entityView, V2d from, V2d end, int hitEffect, int times) {
        if (effectsLevel <= 0) {
            return;
        }
        ctx.getGameListener().addParticleEffect(String.valueOf(effect), effect, entityView, from,
                end != null ? new V2f(end) : null, end != null ? FLIGHT_SPEED : 0, false, () -> {
                    if (end != null && hitEffect > 0) {
                        run(hitEffect, null, end, null, -1, 1);
                    }
                    if (times > 1) {
                        run(effect, entityView, from, end, hitEffect, times - 1);
                    }
                });
    }

    private static class Animation {
        final V2d size;
        final int length;
        final int frameLength;
        final V2d position;
        boolean loop = true;
        String sound;

        Animation(String[] fields) {
            size = V2d.fromString(fields[1]);
            length = Integer.parseInt(fields[2]);
            frameLength = Integer.parseInt(fields[3]);
            position = V2d.fromString(fields[4]);
            for (int i = 5; i < fields.length; i++) {
                if (fields[i].equals("noloop")) {
                    loop = false;
                } else if (fields[i].startsWith("sound:")) {
                    sound = fields[i].substring("sound:".length());
                }
            }
        }
    }
}
