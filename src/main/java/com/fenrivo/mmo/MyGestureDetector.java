package com.fenrivo.mmo;

import com.badlogic.gdx.input.GestureDetector;

/**
 * libGDX's gesture detector whose fling also tells where the finger left the screen and which
 * pointer it was.
 */
public class MyGestureDetector extends GestureDetector {
    private final GestureAdapter adapter;

    public MyGestureDetector(GestureAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @Override
    public boolean touchUp(float x, float y, int pointer, int button) {
        // a fling is only ever reported from within touchUp, so this is where it started
        adapter.upX = x;
        adapter.upY = y;
        adapter.upPointer = pointer;
        return super.touchUp(x, y, pointer, button);
    }

    /**
     * Override the gestures you need; the others are not handled.
     */
    public static class GestureAdapter extends GestureDetector.GestureAdapter {
        private float upX, upY;
        private int upPointer;

        @Override
        public final boolean fling(float velocityX, float velocityY, int button) {
            return fling(upX, upY, upPointer, velocityX, velocityY);
        }

        /**
         * x and y are the screen position where the finger was lifted.
         */
        public boolean fling(float x, float y, int pointer, float velocityX, float velocityY) {
            return false;
        }
    }
}
