/*
 * Describes one light for the platform renderer and is passed to GameListener.addLight and
 * removeLight. It holds a fixed position, reach and colour, plus a mutable untyped slot where a
 * renderer-side object can be kept with the light.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.network.GameColor;
import com.fenrivo.mmo.common.util.V2f;

public class GameLight {
    private final V2f position;
    private final float distance;
    private final GameColor color;
    private Object lightObject = null;

    public GameLight(V2f position, float distance, GameColor color) {
        this.position = position;
        this.distance = distance;
        this.color = color;
    }

    public Object getLightObject() {
        return lightObject;
    }

    public void setLightObject(Object lightObject) {
        this.lightObject = lightObject;
    }

    public V2f getPosition() {
        return position;
    }

    public float getDistance() {
        return distance;
    }

    public GameColor getColor() {
        return color;
    }

}
