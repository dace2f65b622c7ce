/*
 * Integer 2D vector with two styles of arithmetic: static methods build and return a new V2d from
 * their operands, while instance methods of the same names change this vector in place. Float
 * inputs, from V2f or from the float and double constructors, are truncated toward zero. The "x.y"
 * text that toString writes is read back by both the String constructor and fromString.
 */
package com.fenrivo.mmo.common.util;

public class V2d {
    public static final V2d V0 = new ConstantV2d(0, 0);
    public static final V2d V1 = new ConstantV2d(1, 1);
    public static final V2d V16 = new ConstantV2d(16, 16);
    public static final V2d V32 = new ConstantV2d(32, 32);
    public static final V2d V48 = new ConstantV2d(48, 48);
    public static final V2d V64 = new ConstantV2d(64, 64);
    public static final V2d V96 = new ConstantV2d(96, 96);
    public static final V2d V100 = new ConstantV2d(100, 100);
    public static final V2d V128 = new ConstantV2d(128, 128);
    public static final V2d V192 = new ConstantV2d(192, 192);
    public static final V2d V256 = new ConstantV2d(256, 256);

    int x = 0;
    int y = 0;

    public V2d() {
    }

    public V2d(V2d v) {
        x = v.x;
        y = v.y;
    }

    public V2d(String text) {
        // The dot is escaped because split takes a regular expression, so "3.-4" gives (3, -4).
        // Any other part count, such as "7" or "3." (split drops the trailing empty part), leaves
        // (0, 0). A non-numeric part makes parseInt throw NumberFormatException.
        String[] spl = text.split("\\.");

        if (spl.length == 2) {
            x = Integer.parseInt(spl[0]);
            y = Integer.parseInt(spl[1]);
        }
    }

    public V2d(int value) {
        x = value;
        y = value;
    }

    public V2d(int vx, int vy) {
        x = vx;
        y = vy;
    }

    public V2d(float vx, float vy) {
        // The cast truncates toward zero, so (2.9, -2.9) becomes (2, -2).
        x = (int) vx;
        y = (int) vy;
    }

    public V2d(int vx, float vy) {
        x = vx;
        y = (int) vy;
    }

    public V2d(float vx, int vy) {
        x = (int) vx;
        y = vy;
    }

    public V2d(double vx, double vy) {
        x = (int) vx;
        y = (int) vy;
    }

    public V2d(int vx, double vy) {
        x = vx;
        y = (int) vy;
    }

    public V2d(double vx, int vy) {
        x = (int) vx;
        y = vy;
    }


    public static V2d add(V2d a, V2d b) {
        return new V2d(a.x + b.x, a.y + b.y);
    }

    public static V2d add(V2f a, V2d b) {
        // a.x + b.x is a float sum, so the float constructor truncates it: 1.5 + 2 gives 3.
        return new V2d(a.x + b.x, a.y + b.y);
    }

    public static V2d add(V2d a, int b, int c) {
        return new V2d(a.x + b, a.y + c);
    }

    public static V2d add(V2f a, int b, int c) {
        return new V2d(a.x + b, a.y + c);
    }

    public static V2d sub(V2d a, V2d b) {
        return new V2d(a.x - b.x, a.y - b.y);
    }


    public static V2d div(V2d a, V2d b) {
        // Integer division truncates each axis, so (7, -7) / (2, 2) is (3, -3); a zero component
        // in b throws ArithmeticException.
        return new V2d(a.x / b.x, a.y / b.y);
    }

    public static V2d mul(V2d a, V2d b) {
        return new V2d(a.x * b.x, a.y * b.y);
    }

    public static V2d fromString(String text) {
        String[] spl = text.split("\\.");
        // Parses the same way as the String constructor, returning (0, 0) when the text is not two
        // parts.
        if (spl.length == 2)
            return new V2d(Integer.parseInt(spl[0]), Integer.parseInt(spl[1]));
        else
            return new V2d();
    }


    public static V2d div(V2d a, int b) {
        return new V2d(a.x / b, a.y / b);
    }

    public static V2d mul(V2d a, int b) {
        return new V2d(a.x * b, a.y * b);
    }


    public static V2d add(V2d a, int b) {
        return new V2d(a.x + b, a.y + b);
    }

    public static V2d sub(V2d a, int b) {
        return new V2d(a.x - b, a.y - b);
    }


    public int getX() {
        return x;
    }


    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void add(V2d b) {
        x = x + b.x;
        y = y + b.y;
    }

    public void add(int b, int c) {
        x = x + b;
        y = y + c;
    }


    public void sub(V2d b) {
        x = x - b.x;
        y = y - b.y;
    }

    public void mul(V2d b) {
        x = x * b.x;
        y = y * b.y;
    }

    public void mul(int a) {
        x = x * a;
        y = y * a;
    }

    public void mul(double a) {
        // The product is taken in double and then truncated, so (3, 5) scaled by 0.5 becomes (1,
        // 2).
        x = (int) (x * a);
        y = (int) (y * a);
    }

    public void div(int a) {
        x = x / a;
        y = y / a;
    }

    public void sub(int a) {
        x -= a;
        y -= a;
    }

    public void sub(int vx, int vy) {
        x -= vx;
        y -= vy;
    }


    public void add(int a) {
        x += a;
        y += a;
    }

    public double vectorLength() {
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }


    public void setXY(V2d b) {
        x = b.x;
        y = b.y;
    }

    public void setXY(int vx, int vy) {
        x = vx;
        y = vy;
    }

    @Override
    public boolean equals(Object o) {
        // Any V2d, subclass included, matches when both coordinates are equal.
        if (o instanceof V2d) {
            V2d other = (V2d) o;
            return ((other.getX() == x) && (other.getY() == y));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal vectors hash alike, while distinct ones may collide: (1, 0) and (0, 10000) both
        // give 10000.
        return x * 10000 + y;
    }

    @Override
    public String toString() {
        // This is the form fromString reads back: (-3, 4) prints "-3.4" and parses back to (-3,
        // 4).
        return x + "." + y;
    }

    public double length() {
        // Gives the same Euclidean length as vectorLength: (3, 4) gives 5.0.
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }
}
