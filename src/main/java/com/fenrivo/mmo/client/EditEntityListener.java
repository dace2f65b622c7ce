package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.util.V2d;

/**
 * Receives an entity's edited text and size from the edit dialog.
 */
public interface EditEntityListener {
    void onTextEntered(String text, V2d size);
}
