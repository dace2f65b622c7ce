/*
 * Describes a texture pack through its size, length, color matrix, name and an opaque per-pack
 * data slot.
 */
package com.fenrivo.mmo.client.view.texture;

import com.fenrivo.mmo.common.util.V2d;

public interface Pack {
    public void setSize(int width, int height, int length);
    public int getLength();
    public V2d getSize();
    public float[] getColorMatrix();
    public String getName();
    void setPrivateData(Object data);
    Object getPrivateData();
}
