/*
 * Supplies texture info for a given texture number.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.view.texture.TextureInfo;

public interface EntityViewMaker {
    TextureInfo getTexture(int number);
}
