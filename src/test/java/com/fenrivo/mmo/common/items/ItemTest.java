package com.fenrivo.mmo.common.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;

public class ItemTest {

    @Test
    public void paramsAreFoundByNameAndValuesReadByType() {
        assertSame(CommonItemParam.LEVEL, CommonItemParam.BONUS.fromString("level"));
        assertSame(CommonItemParam.TWOHAND, CommonItemParam.BONUS.fromString("TWOHAND"));
        assertNull(CommonItemParam.BONUS.fromString("attack"));

        DynamicItemParam dynamic = new DynamicItemParam();
        dynamic.add("attack", ItemValueType.INTEGER);
        ItemParam attack = dynamic.fromString("attack");
        assertSame(attack, dynamic.fromString("attack"));
        assertEquals("attack", attack.getName());
        assertEquals(ItemValueType.INTEGER, attack.getValueType());
        assertNull(dynamic.fromString("level"));

        HashMap<String, Integer> bonus = new HashMap<>();
        bonus.put("str", 2);
        HashMap<ItemParam, ItemValue> params = new HashMap<>();
        params.put(attack, new ItemValue(12));
        params.put(CommonItemParam.BONUS, new ItemValue(bonus));
        params.put(CommonItemParam.TWOHAND, new ItemValue(true));
        params.put(CommonItemParam.SUBTYPE, new ItemValue("sword"));
        Item item = new Item(7, "icon", "Sword", params);
        assertEquals(12, item.getParam(dynamic.fromString("attack")));
        assertEquals(12L, item.getParamValue(attack).getLong());
        assertEquals(bonus, item.getParamValue(CommonItemParam.BONUS).getModifiers());
        assertTrue(item.getParamValue(CommonItemParam.TWOHAND).isTrue());
        assertEquals("sword", item.getParamValue(CommonItemParam.SUBTYPE).getText());
        assertFalse(item.hasParam(CommonItemParam.LEVEL));
    }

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
