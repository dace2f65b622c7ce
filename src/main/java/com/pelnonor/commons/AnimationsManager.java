/*
 * Loads animation definitions from the animations.list asset into a name-keyed map at
 * construction, then builds animated Icons from them on request. Each line holds space-separated
 * name, size, length, frame length and position, followed by optional noloop and sound:NAME
 * tokens. createAnimation combines the texture under animations/<name>, an Icon at a new V2d built
 * from the stored position, and an AnimationModifier carrying frame length, loop flag and sound.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.SoundDefinitions;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.model.ui.Icon;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.texture.TextureInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class AnimationsManager {
  private HashMap<String, Animation> animations = new HashMap<String, Animation>();
  private GameContext ctx;

  public AnimationsManager(GameContext ctx) {
    this.ctx = ctx;
    load();
  }

  /**
   * A malformed line aborts the whole load: the exception is logged, lines before it stay in the
   * map and later lines are never read.
   */
  public void load() {
    BufferedReader br = null;
    InputStream inputStream = null;
    try {
      inputStream = ctx.getFilesManager().openAssetsInputStream("animations.list");
      br = new BufferedReader(new InputStreamReader(inputStream));
      String strLine;
      String[] line;
      String name;
      V2d size;
      int length;
      int frameLength;
      V2d position;
      while ((strLine = br.readLine()) != null) {
        // Split on single spaces, so doubled spaces produce empty fields and shift every index
        // after them.
        line = strLine.split(" ");
        name = line[0];
        size = V2d.fromString(line[1]);
        length = Integer.parseInt(line[2]);
        frameLength = Integer.parseInt(line[3]);
        position = V2d.fromString(line[4]);
        boolean loop = true;
        Sound sound = null;
        String[] param;
        // From index 5 on, a token noloop turns looping off and sound:hit selects
        // SoundDefinitions.HIT; other tokens are ignored.
        for (int i = 5; i < line.length; i++) {
          param = line[i].split(":");
          if (param[0].equals("noloop")) {
            loop = false;
          } else if (param[0].equals("sound")) {
            // valueOf throws for a name with no matching constant, which ends the load via the
            // catch below.
            sound = SoundDefinitions.valueOf(param[1].toUpperCase());
          }
        }
        Animation animation = new Animation(name, size, length, frameLength, position, loop, sound);
        // A repeated name replaces the earlier definition.
        animations.put(name, animation);
      }
    } catch (Exception e) {
      L.error(this, "Error loading magic animations", e);
      e.printStackTrace();
    } finally {
      IOUtil.closeQuietly(br);
    }
  }

  public Animation getAnimation(String name) {
    return animations.get(name);
  }

  public Icon createAnimation(String name) {

    Animation animation = getAnimation(name);

    if (animation != null) {
      // The texture path is built from the stored name, which equals the lookup key.
      TexturePack textPack = TexturePack.getTexture("animations/" + animation.getName(), animation.getSize());
      Icon anim = new Icon(ctx, new TextureInfo(textPack, 0, animation.getLength()), new V2d(animation.getPosition()));
      AnimationModifier animMod = new AnimationModifier(ctx, animation.getFrameLength(), animation.isLoop());
      // A sound is attached only when the definition named one.
      if (animation.getSound() != null) {
        animMod.setSound(animation.getSound());
      }
      anim.getSpriteModel().setAnimateModifier(animMod);
      return anim;
    }
    return null;
  }
}
