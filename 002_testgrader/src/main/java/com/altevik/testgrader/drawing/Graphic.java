/*
 * Adds no methods; BaseGraphic.setChild returns this type so calls can be chained.
 */
package com.altevik.testgrader.drawing;

public abstract interface Graphic
  extends Drawable
{}
