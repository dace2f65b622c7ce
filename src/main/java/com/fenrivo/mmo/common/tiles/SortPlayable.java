/*
 * Supplies a vertical position that TilesComparator uses to order objects.
 */
package com.fenrivo.mmo.common.tiles;

public interface SortPlayable {

    public float getYPos();
}
