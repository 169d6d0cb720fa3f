/*
 * Abstracts reading an image's pixels as packed ARGB or as gray values, along with its size and
 * point lookup.
 */
package com.altevik.testgrader.omr;

import java.awt.Point;

public interface ImageSource
{
    public int getWidth();
    public int getHeight();
    public int getArgb(int x, int y);
    public double getGray(int x, int y);
    public Point getPoint(int x, int y);
}
