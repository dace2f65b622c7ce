/*
 * Modifiers are bound with setSpriteModel, then advanced by repeated update calls.
 */
package com.fenrivo.mmo.client.view.model.modifiers;

import com.fenrivo.mmo.client.view.model.SpriteModel;

public interface SpriteModifier {

    void update();

    void setSpriteModel(SpriteModel spriteModel);

}
