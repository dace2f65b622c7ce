/*
 * Builds one template view per definition line. parseLine picks the view class from the second
 * field and fills a fresh EntityViewParams from the spec field. Each later name:value field then
 * goes through setParam, and the params are handed to the view before it is stored. setParam reads
 * parts[1] as the main value and any further colon-separated parts as extras; the "param" name
 * passes its parts to setFlag, which switches named flags on. A bad number, an unknown state name
 * or a missing part throws out of parseLine, so nothing is stored for that line.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.entities.Building;
import com.fenrivo.mmo.client.entities.Chest;
import com.fenrivo.mmo.client.entities.ClanBuilding;
import com.fenrivo.mmo.client.entities.Cow;
import com.fenrivo.mmo.client.entities.NotImplementedEntityView;
import com.fenrivo.mmo.client.entities.Unit;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Turns the server's entity definitions into the template views that spawned entities are made
 * from. A definition reads "id type spec name:value ...", space-separated: type is Unit, Building,
 * Chest, Cow or ClanBuilding (any other type gives a NotImplementedEntityView); in the spec and in
 * texts '+' stands for a space, and "spec&a&b" also gives the composition [a, b]. Sizes and
 * positions are "x.y".
 */
public class UnitsViewLoader {

    /**
     * Puts the definition's template view into idMap under its id, replacing an older one.
     */
    public static void parseLine(HashMap<Integer, EntityView> idMap, String line, GameContext ctx,
                                 ContextMenuListener contextMenuListener) {
        // Fields are split on single spaces, so a line needs at least id, type and spec; with
        // fewer, the fields[1] or fields[2] read throws before anything is stored.
        String[] fields = line.split(" ");
        EntityView view;
        switch (fields[1]) {
            case "Unit":
                view = new Unit(ctx);
                break;
            case "Building":
                view = new Building(ctx);
                break;
            case "Chest":
                view = new Chest(ctx);
                break;
            case "Cow":
                view = new Cow(ctx);
                break;
            case "ClanBuilding":
                view = new ClanBuilding(ctx);
                break;
            default:
                view = new NotImplementedEntityView(ctx);
        }
        EntityViewParams params = new EntityViewParams();
        // The '+' is replaced before splitting on '&', so the composition entries get spaces too:
        // "orc+warrior&body&axe" gives spec "orc warrior" and composition [body, axe].
        String[] spec = fields[2].replace("+", " ").split("&");
        params.spec = spec[0];
        if (spec.length > 1) {
            // Arrays.asList(...).subList is a fixed-size view of the array, so it is copied into
            // its own ArrayList.
            params.composition = new ArrayList<>(Arrays.asList(spec).subList(1, spec.length));
        }
        for (int i = 3; i < fields.length; i++) {
            // "texture:hero:2" splits into [texture, hero, 2]; "name:" splits to just [name],
            // because split drops trailing empty strings, so it is skipped below.
            String[] parts = fields[i].split(":");
            // Parameters without ':' are ignored, as are unknown names.
            if (parts.length > 1) {
                setParam(params, parts[0], parts);
            }
        }
        view.setParams(params);
        // A definition drawn as it is (a friend's or a member's icon) has its layers too, as init
        // gives a spawned unit; MMORTS draws a unit from them alone.
        if (view instanceof Unit && params.composition != null) {
            ((Unit) view).setComposition(new ArrayList<>(params.composition));
        }
        view.setContextMenuListener(contextMenuListener);
        // The id is parsed and stored last, so a non-numeric id throws after the view was built,
        // and the entry already stored under that id is left as it was.
        idMap.put(Integer.parseInt(fields[0]), view);
    }

    private static void setParam(EntityViewParams params, String name, String[] parts) {
        String value = parts[1];
        switch (name) {
            case "texture": // texture:name[:number]
                params.texture = value;
                // Without a third part the frame number is 0: "texture:hero" uses frame 0.
                params.textureNumber = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
                break;
            case "shadow": // shadow:name[:number]
                params.shadow = value;
                params.shadowNumber = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
                break;
            case "icon": // icon:name:number:position
                params.iconTexture = value;
                // An icon needs all four parts; "icon:name:3" without a position throws
                // ArrayIndexOutOfBoundsException.
                params.iconTextureNumber = Integer.parseInt(parts[2]);
                params.iconTexturePosition = V2d.fromString(parts[3]);
                break;
            case "matrix":
                params.colorMatrix = TextUtil.parseMatrix(value);
                break;
            case "size":
                params.viewSize = V2d.fromString(value);
                break;
            case "resize":
                params.resize = V2d.fromString(value);
                break;
            case "scale":
                params.scale = Double.parseDouble(value);
                break;
            case "center":
                params.center = V2d.fromString(value);
                break;
            case "texture_position":
                params.texturePosition = V2d.fromString(value);
                break;
            case "click_size":
                params.clickSize = V2d.fromString(value);
                break;
            case "animation":
                params.animation = value;
                break;
            case "atlas":
                params.atlasName = value;
                break;
            case "name":
                // Spaces would split the field, so names and labels write '+' for a space:
                // "name:Old+Smith" gives "Old Smith".
                params.name = value.replace("+", " ");
                break;
            case "label":
                params.label = value.replace("+", " ");
                break;
            case "label_margin":
                params.labelMargin = Integer.parseInt(value);
                break;
            case "label_position":
                params.labelPosition = V2d.fromString(value);
                break;
            case "hp_bar":
                params.hpBarMargin = Integer.parseInt(value);
                break;
            case "life_levels":
                params.lifeLevels = Integer.parseInt(value);
                break;
            case "frame":
                params.frameLength = Integer.parseInt(value);
                break;
            case "states": // states:stop,walk,attack
                for (String state : value.split(",")) {
                    // Names are upper-cased with the English locale, so "stop,walk" adds STOP then
                    // WALK on any device locale; a name not in UnitStateDefinitions throws
                    // IllegalArgumentException.
                    params.states.add(UnitStateDefinitions.valueOf(state.toUpperCase(Locale.ENGLISH)));
                }
                break;
            case "replace": // replace:spell:attack[:length], spell drawn as attack
                // "replace:spell:attack:4" maps SPELL to UnitStateReplace(ATTACK, 4);
                // "replace:spell:attack" gives length -1; without the third part parts[2] throws.
                params.stateReplaces.put(UnitStateDefinitions.valueOf(value.toUpperCase(Locale.ENGLISH)),
                        new UnitStateReplace(UnitStateDefinitions.valueOf(parts[2].toUpperCase(Locale.ENGLISH)),
                                parts.length > 3 ? Integer.parseInt(parts[3]) : -1));
                break;
            case "sound": // sound:state:name[:weight out of 10]
                // Sounds are grouped by the state named in parts[1]; "sound:walk:step:3" puts step
                // with weight 3 under walk, and a repeated sound name for the same state replaces
                // its weight.
                params.sounds.computeIfAbsent(value, k -> new HashMap<>())
                        .put(parts[2], parts.length > 3 ? Integer.parseInt(parts[3]) : 10);
                break;
            case "param": // flags
                // The loop starts at 1 because parts[0] is "param" itself:
                // "param:woman:center_texture" sets both flags.
                for (int j = 1; j < parts.length; j++) {
                    setFlag(params, parts[j]);
                }
                break;
            default:
                break;
        }
    }

    private static void setFlag(EntityViewParams params, String flag) {
        switch (flag) {
            case "center_texture":
                params.centerTexture = true;
                break;
            case "life_after_click":
                params.showLifeBar = ShowLifeBar.SHOW_AFTER_CLICK;
                break;
            case "life_not_full":
                // Both life flags write the same field, so whichever comes later in the line wins.
                params.showLifeBar = ShowLifeBar.SHOW_NOT_FULL;
                break;
            case "hide_on_minimap":
                params.displayOnMiniMap = false;
                break;
            case "walk_with_weapon":
                params.walkWithWeapon = true;
                break;
            case "woman":
                params.woman = true;
                break;
            // Unknown flags are ignored, like unknown parameter names.
            default:
                break;
        }
    }
}
