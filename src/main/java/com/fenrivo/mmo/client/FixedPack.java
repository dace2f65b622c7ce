package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.common.util.V2d;

/**
 * A pack that is a constant of one of the pack enums. Its atlas data, loaded size and frame count
 * are kept in its TexturePack, shared by every user of the constant.
 */
public interface FixedPack extends Pack {
    TexturePack getTexturePack();

    @Override
    default void setSize(int width, int height, int length) {
        getTexturePack().setSize(width, height, length);
    }

    @Override
    default int getLength() {
        return getTexturePack().getLength();
    }

    @Override
    default V2d getSize() {
        return getTexturePack().getSize();
    }

    @Override
    default float[] getColorMatrix() {
        return null;
    }

    @Override
    default String getName() {
        return getTexturePack().getName();
    }

    @Override
    default void setPrivateData(Object data) {
        getTexturePack().setPrivateData(data);
    }

    @Override
    default Object getPrivateData() {
        return getTexturePack().getPrivateData();
    }
}
