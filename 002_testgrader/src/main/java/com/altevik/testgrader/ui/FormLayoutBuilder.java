/*
 * Builds an SWT FormLayout from optional margins and spacing. Each field is boxed so that null
 * means keeping FormLayout's own default, and build copies only the values that were set.
 */
package com.altevik.testgrader.ui;

import org.eclipse.swt.layout.FormLayout;

public final class FormLayoutBuilder {

  private Integer width;
  private Integer height;
  private Integer left;
  private Integer top;
  private Integer right;
  private Integer bottom;
  private Integer spacing;
  
  
  public final FormLayoutBuilder setWidth(int x) {
    this.width = x;
    return this;
  }
  
  public final FormLayoutBuilder setHeight(int x) {
    this.height = x;
    return this;
  }
  
  public final FormLayoutBuilder setLeft(int x) {
    this.left = x;
    return this;
  }
  
  public final FormLayoutBuilder setTop(int x) {
    this.top = x;
    return this;
  }
  
  public final FormLayoutBuilder setRight(int x) {
    this.right = x;
    return this;
  }
  
  public final FormLayoutBuilder setBottom(int x) {
    this.bottom = x;
    return this;
  }

  public final FormLayoutBuilder spacing(int x) {
    this.spacing = x;
    return this;
  }
  
  
  /**
   * Sets marginWidth 5 and marginHeight 8, overwriting any earlier setWidth or setHeight; calls
   * made after this one win instead.
   */
  public final FormLayoutBuilder useDefaults() {
    this.width = 5;
    this.height = 8;
    return this;
  }

  public final FormLayout build() {
    
    FormLayout layout = new FormLayout();
    if (width != null) layout.marginWidth   = width;
    if (height != null) layout.marginHeight  = height;
    if (left != null) layout.marginLeft    = left;
    if (top != null) layout.marginTop     = top;
    if (right != null) layout.marginRight   = right;
    if (bottom != null) layout.marginBottom  = bottom;
    if (spacing != null) layout.spacing       = spacing;
    return layout;
  }
}
