/*
 * Mutable holder of the display settings for one entity view, with defaults set when an instance
 * is built and fields assigned directly by whoever parses the definition.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class EntityViewParams {
    public String animation;
    public String atlasName;
    public V2d resize;
    public boolean walkWithWeapon;
    public String spec;
    public String shadow;
    public int shadowNumber;
    public String texture;
    public int textureNumber;
    public V2d texturePosition;
    public String label;
    public int labelColor;
    public int labelMargin;
    public ArrayList<String> composition;
    public V2d clickSize;
    public V2d viewSize = ConstantV2d.V32;
    public V2d center;
    public double scale = 1.0d;
    /**
     * Read from ClientGS.settings each time an instance is built, so those settings must already
     * be loaded.
     */
    public int hpBarMargin = ClientGS.settings.HP_BAR_VCENTER;
    public String iconTexture;
    public int iconTextureNumber;
    public V2d iconTexturePosition;
    public V2d labelPosition = new V2d();
    public boolean centerTexture = false;
    public int lifeLevels;
    /**
     * Chosen by game mode when the instance is built: MMORTS gets SHOW_NOT_FULL, and other modes
     * get SHOW.
     */
    public ShowLifeBar showLifeBar = GS.isMMORTS() ? ShowLifeBar.SHOW_NOT_FULL : ShowLifeBar.SHOW;
    public boolean displayOnMiniMap = true;
    public HashMap<String, HashMap<String, Integer>> sounds = new HashMap<>();
    public String name;
    public boolean woman = false;
    public float[] colorMatrix = null;
    /**
     * Each instance gets its own empty set and map, so filling one view's states never affects
     * another view.
     */
    public HashSet<UnitState> states = new HashSet<>();
    public HashMap<UnitState, UnitStateReplace> stateReplaces = new HashMap<>();
    public int pauseTime = -1;
    public int frameLength = -1;
}
