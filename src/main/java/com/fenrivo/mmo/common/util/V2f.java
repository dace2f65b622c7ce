/*
 * Float 2D vector counterpart of V2d with the same split: static methods return a new V2f, and
 * instance methods update this one. Several overloads take V2d operands and widen their int
 * coordinates to float, and toV2d converts back by truncating toward zero. Dividing by a zero
 * component gives infinity or NaN under float rules instead of throwing.
 */
package com.fenrivo.mmo.common.util;

public class V2f {
    public static final V2f V0 = new V2f(0);
    float x = 0;
    float y = 0;

    public V2f() {
    }

    public V2f(V2d v) {
        // The int coordinates widen to float and stay exact up to 2^24 in magnitude.
        x = v.x;
        y = v.y;
    }

    public V2f(V2f v) {
        x = v.x;
        y = v.y;
    }

    public V2f(float value) {
        x = value;
        y = value;
    }

    public V2f(float vx, float vy) {
        x = vx;
        y = vy;
    }


    public static V2f add(V2f a, V2f b) {
        return new V2f(a.x + b.x, a.y + b.y);
    }

    public static V2f add(V2f a, float b, float c) {
        return new V2f(a.x + b, a.y + c);
    }


    public static V2f sub(V2f a, V2f b) {
        return new V2f(a.x - b.x, a.y - b.y);
    }


    public static V2f div(V2f a, V2f b) {
        return new V2f(a.x / b.x, a.y / b.y);
    }

    public static V2f div(V2d a, V2d b) {
        // Casting a.x to float first makes the division fractional: (1, 1) / (2, 2) gives (0.5,
        // 0.5), where V2d.div would give (0, 0).
        return new V2f((float) a.x / b.x, (float) a.y / b.y);
    }

    public static V2f div(V2d a, V2f b) {
        return new V2f((float) a.x / b.x, (float) a.y / b.y);
    }

    public static V2f mul(V2f a, V2f b) {
        return new V2f(a.x * b.x, a.y * b.y);
    }


    public static V2f div(V2f a, float b) {
        return new V2f(a.x / b, a.y / b);
    }

    public static V2f mul(V2f a, float b) {
        return new V2f(a.x * b, a.y * b);
    }


    public static V2f add(V2f a, float b) {
        return new V2f(a.x + b, a.y + b);
    }

    public static V2f sub(V2f a, float b) {
        return new V2f(a.x - b, a.y - b);
    }

    public static V2f add(V2f a, V2d b) {
        return new V2f(a.x + b.x, a.y + b.y);
    }

    public static V2f mul(V2d a, int b) {
        // The product is formed in int arithmetic and only then widened to float.
        return new V2f(a.x * b, a.y * b);
    }

    public static V2f sub(V2d a, int b) {
        return new V2f(a.x - b, a.y - b);
    }

    public static V2f div(V2f a, V2d b) {
        return new V2f(a.x / (float) b.x, a.y / (float) b.y);
    }


    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void add(V2f b) {
        x = x + b.x;
        y = y + b.y;
    }

    public void add(float b, float c) {
        x = x + b;
        y = y + c;
    }

    public void sub(V2f b) {
        x = x - b.x;
        y = y - b.y;
    }

    public void sub(V2d b) {
        x = x - b.x;
        y = y - b.y;
    }

    public void mul(V2f b) {
        x = x * b.x;
        y = y * b.y;
    }

    public void mul(float a) {
        x = x * a;
        y = y * a;
    }

    public void mul(double a) {
        // Multiplies in double precision, then narrows back to float.
        x = (float) (x * a);
        y = (float) (y * a);
    }

    public void div(float a) {
        x = x / a;
        y = y / a;
    }

    public void sub(float a) {
        x -= a;
        y -= a;
    }


    public void add(float a) {
        x += a;
        y += a;
    }

    public double vectorLength() {
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }


    public void setXY(V2f b) {
        x = b.x;
        y = b.y;
    }

    public void setXY(float vx, float vy) {
        x = vx;
        y = vy;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof V2f) {
            V2f other = (V2f) o;
            // Float == treats -0.0 and 0.0 as equal and NaN as unequal to everything, so a vector
            // holding NaN does not equal itself.
            return ((other.getX() == x) && (other.getY() == y));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adding 0.0f turns -0.0 into 0.0, so vectors that are equal above hash alike.
        return 31 * Float.floatToIntBits(x + 0.0f) + Float.floatToIntBits(y + 0.0f);
    }

    @Override
    public String toString() {
        // Prints in the form "(1.5,2.0)", which differs from the "x.y" text of V2d.
        return "(" + x + "," + y + ")";
    }

    public double length() {
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }


    public V2d toV2d() {
        // Each cast truncates toward zero, so (-1.7, 2.9) becomes (-1, 2).
        return new V2d((int) x, (int) y);
    }

    public void setXY(V2d vector) {
        x = vector.getX();
        y = vector.getY();
    }

    public void add(V2d worldDirection) {
        // Works like add(V2f) in place, taking the integer offsets of a V2d.
        x += (float) worldDirection.x;
        y += (float) worldDirection.y;
    }
}
