/*
 * Checks Item's core id and entity flag. The plain id 226 is its own core id, while the encoded
 * ids 1012300000 and 2012340507 are expected to give 1230 and 1234. Only the first of those
 * reports isEntity.
 */
package com.fenrivo.mmo.common.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;

public class ItemTest {

    @Test
    public void encodedIdsGiveTheCoreId() {
        Item plain = new Item(226, "", "", new HashMap<>());
        Item entity = new Item(1012300000, "", "entity", new HashMap<>());
        Item stack = new Item(2012340507, "", "", new HashMap<>());
        assertEquals(226, plain.getCoreId());
        assertEquals(1230, entity.getCoreId());
        assertEquals(1234, stack.getCoreId());
        assertFalse(plain.isEntity());
        assertTrue(entity.isEntity());
        assertFalse(stack.isEntity());
    }
}
