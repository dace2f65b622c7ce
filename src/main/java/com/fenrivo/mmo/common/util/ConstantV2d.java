package com.fenrivo.mmo.common.util;

/**
 * A V2d that never changes: the shared constants (V2d.V0, V2d.V32, ...) and fixed sizes.
 */
public class ConstantV2d extends V2d {

    public ConstantV2d(int x, int y) {
        super(x, y);
    }
}
