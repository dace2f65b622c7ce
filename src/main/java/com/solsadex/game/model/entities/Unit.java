package com.solsadex.game.model.entities;

import com.pelnonor.commons.EntityView;
import com.pelnonor.logic.UnitStateDefinitions;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.model.UnitState;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

/**
 * A unit drawn from one sheet per state and direction, textures/<spec>/<state>_<direction>.png
 * (e.g. "warrior/walk_sw"), in frames of the view size: 1 frame standing, FRAMES for the other
 * states. Each part of its composition (from entities.list after "&", or the server's outfit) is
 * drawn over it from <part>/<state>_<direction>.png; a part "name:m1,...,m20" is recoloured by
 * that colour matrix, and the unit's own matrix recolours the base sheet.
 */
public class Unit extends EntityView {

    public static final int FRAMES = 8;

    private float[] colorMatrix;

    public Unit(GameContext gameContext) {
        super(gameContext);
    }

    @Override
    public TextureInfo getTextureInfo(UnitState unitState) {
        return getTextureInfo(unitState, getDirection());
    }

    /**
     * A new texture info on each call, so an icon made from it keeps its look.
     */
    public TextureInfo getTextureInfo(UnitState unitState, Direction direction) {
        String sheet = "/" + unitState.toString().toLowerCase() + "_" + direction.getDirectionName();
        StringBuilder name = new StringBuilder(spec).append(sheet);
        if (composition != null) {
            for (String part : composition) {
                int matrix = part.indexOf(':');
                name.append('&').append(matrix < 0 ? part + sheet : part.substring(0, matrix) + sheet + part.substring(matrix));
            }
        }
        return new TextureInfo(TexturePack.getTexture(name.toString(), viewSize, colorMatrix), 0,
                unitState == UnitStateDefinitions.STOP ? 1 : FRAMES);
    }

    public void setComposition(ArrayList<String> composition) {
        this.composition = composition;
        refreshTexture();
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
        refreshTexture();
    }

    /**
     * Before init there is no sprite yet; afterwards the look changes at once.
     */
    private void refreshTexture() {
        if (spriteModel != null) {
            spriteModel.setTextureNumber(0);
            spriteModel.setTextureInfo(getTextureInfo(state));
        }
    }

    @Override
    public Unit clone() {
        Unit unit = (Unit) super.clone();
        unit.colorMatrix = colorMatrix;
        return unit;
    }
}
