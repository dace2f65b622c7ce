/*
 * Checks how ItemView lays out its playables and answers touches. A plain sword gets its sprite
 * from the "items/sword" pack, then a price and a label. The shortened price text 12345 → "12k"
 * sits before the label, and a new price of 800 is checked at index 1. A touch inside the view
 * reports it to the item container. A framed stack is drawn with the ITEM_FRAME pack, its item
 * image (pack "items", frame 3) first and a count of "5" second.
 */
package com.fenrivo.mmo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.Number;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.util.V2d;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemViewTest {

    private final GameContext ctx = TestContexts.create();

    @Test
    public void anItemShowsItsLabelAndShortenedPrice() {
        ItemView sword = new ItemView(ctx, new Item(7, "sword", "Sword", new HashMap<>()), false);
        // The view is 96 wide from (100, 100), so the touch at (140, 60) below is expected to
        // count as a hit.
        sword.resize(new V2d(96));
        assertEquals("items/sword", sword.getSpriteModel().getTextureInfo().getPack().getName());
        sword.setPrice(12345);
        TextLabel label = new TextLabel(ctx, new TextInfo("x2", 20, -1));
        sword.addLabel(label);
        // The price Number is added before the label, so it is child 0 and the label child 1.
        assertEquals("12k", ((Number) sword.getContainedPlayables().get(0)).getText());
        assertSame(label, sword.getContainedPlayables().get(1));
        sword.setPrice(800);
        assertEquals("800", ((Number) sword.getContainedPlayables().get(1)).getText());

        ArrayList<ItemView> clicked = new ArrayList<>();
        sword.setPosition(new V2d(100, 100));
        sword.setItemContainer(clicked::add);
        // Type 0 is a touch. onEvent returns true when the view takes it, and the container hears
        // of it once.
        assertTrue(sword.onEvent(new UIEvent(0, new V2d(140, 60), new V2d())));
        assertEquals(1, clicked.size());
    }

    @Test
    public void aFramedStackShowsItsSize() {
        ItemView stack = new ItemView(ctx, new Item(2000070305, "3", "Arrows", new HashMap<>()), true);
        assertSame(CommonPack.ITEM_FRAME, stack.getSpriteModel().getTextureInfo().getPack());
        TextureInfo image = ((Icon) stack.getContainedPlayables().get(0)).getSpriteModel().getTextureInfo();
        assertEquals("items", image.getPack().getName());
        assertEquals(3, image.getPosition());
        assertEquals("5", ((Number) stack.getContainedPlayables().get(1)).getText());
    }
}
