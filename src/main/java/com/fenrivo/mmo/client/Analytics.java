/*
 * Reports the current screen name, and errors together with their stack traces.
 */
package com.fenrivo.mmo.client;

public interface Analytics {

    void setScreenName(String sName);

    void trackError(String description, String stackTrace);

}
