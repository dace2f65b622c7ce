/*
 * Receives chat messages with a status, can clear them, and takes the current screen size.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.util.V2d;

public interface ChatManager {

    void clear();

    void addMessage(String name, String message, int status);

    void setScreenSize(V2d screenSize);

}
