package com.fenrivo.mmo.common.util;

/**
 * A V2d that never changes: the shared constants (V2d.V0, V2d.V32, ...) and fixed sizes. Every
 * method that would change it throws UnsupportedOperationException.
 */
public class ConstantV2d extends V2d {

    public ConstantV2d(int x, int y) {
        super(x, y);
    }

    private static UnsupportedOperationException constant() {
        return new UnsupportedOperationException("constant vector");
    }

    @Override
    public void setX(int x) {
        throw constant();
    }

    @Override
    public void setY(int y) {
        throw constant();
    }

    @Override
    public void setXY(V2d b) {
        throw constant();
    }

    @Override
    public void setXY(int x, int y) {
        throw constant();
    }

    @Override
    public void add(V2d b) {
        throw constant();
    }

    @Override
    public void add(int b, int c) {
        throw constant();
    }

    @Override
    public void add(int a) {
        throw constant();
    }

    @Override
    public void sub(V2d b) {
        throw constant();
    }

    @Override
    public void sub(int a) {
        throw constant();
    }

    @Override
    public void sub(int vx, int vy) {
        throw constant();
    }

    @Override
    public void mul(V2d b) {
        throw constant();
    }

    @Override
    public void mul(int a) {
        throw constant();
    }

    @Override
    public void mul(double a) {
        throw constant();
    }

    @Override
    public void div(int a) {
        throw constant();
    }
}
