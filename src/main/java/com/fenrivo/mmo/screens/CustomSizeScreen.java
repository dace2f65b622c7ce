/*
 * Base screen with horizontal and vertical resize ratios, both 1.0 unless a subclass overrides
 * them.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Screen;

abstract class CustomSizeScreen implements Screen {

    float getHorizontalResizeRatio() {
        return 1.0f;
    }

    float getVerticalResizeRatio() {
        return 1.0f;
    }
}
