/*
 * Mutable pair of integer coordinates; the no-argument constructor leaves x and y at 0.
 */
package com.torrerio.sps.core.ui;

/**
 * 界面上的一个点（如关系连线的折点）
 */
public class Point {

    private int x;
    private int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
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
}
