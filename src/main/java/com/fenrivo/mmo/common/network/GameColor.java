package com.fenrivo.mmo.common.network;

/**
 * A light's colour, each channel 0..1.
 */
public class GameColor {
    public float R;
    public float G;
    public float B;
    public float alpha;

    public GameColor() {
    }
}
