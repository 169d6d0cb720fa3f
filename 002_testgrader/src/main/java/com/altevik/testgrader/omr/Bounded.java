/*
 * Lets shapes of different kinds report an axis-aligned bounding rectangle through a single
 * method.
 */
package com.altevik.testgrader.omr;

import java.awt.Rectangle;

public interface Bounded
{
    public Rectangle getBounds();
}
