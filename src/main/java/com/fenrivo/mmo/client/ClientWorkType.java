/*
 * Plain data for one WORK_TYPES entry of the client settings.
 */
package com.fenrivo.mmo.client;

public class ClientWorkType {
    public String name;

    public String sound;
    public int frame_sound;

    public int frame_pause;
    public int frame_time;
    public int direction;
}
