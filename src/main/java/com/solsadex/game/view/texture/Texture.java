package com.solsadex.game.view.texture;

import com.solsadex.game.view.model.TextureState;

/**
 * Something the engine uploads as a texture. The private data is the engine's texture id.
 */
public interface Texture {

    int getPrivateData();

    void setPrivateData(int data);

    TextureState isLoaded();

    void setLoaded(TextureState state);

    int getWidth();

    int getHeight();
}
