/*
 * Declares client hooks to show a typed notification and look up strings by key.
 */
package com.fenrivo.mmo.client.effects;

public interface NotificationsManager {

    void showNotification(String notification, int type);

    String getString(String key);
}
