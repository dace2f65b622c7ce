/*
 * Feeds UnitsViewLoader.parseLine three entity lines and checks the views it stores by id in the
 * shared map. A line is an id, a class name and a spec, then key:value options. The Unit line uses
 * every option the test knows, and the Chest line only a texture. The unknown class name Dragon
 * yields a NotImplementedEntityView.
 */
package com.fenrivo.mmo.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenrivo.mmo.client.entities.Chest;
import com.fenrivo.mmo.client.entities.NotImplementedEntityView;
import com.fenrivo.mmo.client.entities.Unit;
import com.fenrivo.mmo.common.util.V2d;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

public class UnitsViewLoaderTest {

    @Test
    public void anEntityLineBecomesItsTemplateView() {
        // The static ClientGS.settings is replaced with fresh defaults before any line is parsed.
        ClientGS.settings = new ClientSettings();
        HashMap<Integer, EntityView> views = new HashMap<>();
        GameContext ctx = TestContexts.create();
        // In the spec, '+' stands for a space and '&' splits off composition parts, so
        // "dark+knight&body/a&head/b" gives spec "dark knight" with parts body/a and head/b. The
        // trailing word "nonsense" is on the line, yet the view still parses.
        UnitsViewLoader.parseLine(views, "12 Unit dark+knight&body/a&head/b texture:knight:2 size:64.96 center:0.10"
                + " matrix:1,0,0.5 param:center_texture:hide_on_minimap:woman sound:death:groan:7 states:stop,walk2"
                + " replace:spell:attack:4 name:Sir+Knight nonsense", ctx, null);
        UnitsViewLoader.parseLine(views, "13 Chest chest texture:chests", ctx, null);
        UnitsViewLoader.parseLine(views, "14 Dragon dragon", ctx, null);

        EntityView knight = views.get(12);
        assertTrue(knight instanceof Unit);
        assertEquals("dark knight", knight.getSpec());
        assertEquals(Arrays.asList("body/a", "head/b"), knight.params.composition);
        assertEquals("knight", knight.params.texture);
        assertEquals(2, knight.params.textureNumber);
        // size:64.96 splits at the dot into width 64 and height 96, and center:0.10 splits into
        // (0, 10).
        assertEquals(new V2d(64, 96), knight.getViewSize());
        assertEquals(new V2d(0, 10), knight.getCenter());
        assertArrayEquals(new float[]{1, 0, 0.5f}, knight.params.colorMatrix, 0);
        // The param flags are colon-separated: center_texture sets centerTexture, hide_on_minimap
        // turns showOnMiniMap off and woman makes isWoman true.
        assertTrue(knight.params.centerTexture);
        assertFalse(knight.showOnMiniMap());
        assertTrue(knight.isWoman());
        assertEquals(Integer.valueOf(7), knight.params.sounds.get("death").get("groan"));
        // Only the listed states are present: walk2 is there, plain walk is not.
        assertTrue(knight.params.states.contains(UnitStateDefinitions.WALK2));
        assertFalse(knight.params.states.contains(UnitStateDefinitions.WALK));
        // replace:spell:attack:4 maps SPELL to ATTACK with length 4. name:Sir+Knight gives "Sir
        // Knight" by the same '+' rule as the spec.
        assertSame(UnitStateDefinitions.ATTACK, knight.params.stateReplaces.get(UnitStateDefinitions.SPELL).state);
        assertEquals(4, knight.params.stateReplaces.get(UnitStateDefinitions.SPELL).length);
        assertEquals("Sir Knight", knight.getName());

        assertTrue(views.get(13) instanceof Chest);
        assertEquals("chests", views.get(13).params.texture);
        assertTrue(views.get(14) instanceof NotImplementedEntityView);
    }
}
