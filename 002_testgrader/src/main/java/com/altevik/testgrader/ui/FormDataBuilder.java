/*
 * Collects a size and four edge attachments for an SWT FormData and installs them on a control in
 * applyTo. A size of -1 is SWT's default, which lets the control compute its preferred size, and
 * an attachment left null stays unset. Width can instead be given in characters, which are
 * converted to pixels at apply time from the control's average character width.
 */
package com.altevik.testgrader.ui;

import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.Dimension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Control;

public final class FormDataBuilder {

  private int width = -1;
  private int height = -1;
  private int charWidth = -1;
  
  private FormAttachment left;
  private FormAttachment right;
  private FormAttachment top;
  private FormAttachment bottom;

  public FormDataBuilder() {
    
  }
  
  public FormDataBuilder(int w, int h) {
    this.width = w;
    this.height = h;
  }
  
  public FormDataBuilder(Dimension dim) {
    this.width = dim.width;
    this.height = dim.height;
  }
  
  public final FormDataBuilder setLeft(int offset) {
    // A one-argument attachment places the edge at that percentage of the parent; for example, 50
    // puts it at the parent's middle.
    this.left = new FormAttachment(offset);
    return this;
  }
  
  
  public final FormDataBuilder setLeft(int numerator, int offset) {
    // The edge sits at numerator percent of the parent, shifted by offset pixels.
    this.left = new FormAttachment(numerator, offset);
    return this;
  }
  
  
  public final FormDataBuilder setLeft(Control after, int offset) {
    // Attaches to the nearest side of the given control, offset pixels away.
    this.left = new FormAttachment(after, offset);
    return this;
  }

  public final FormDataBuilder setLeft(Control after, int offset, int alignment) {
    // Alignment is an SWT constant such as SWT.LEFT, SWT.RIGHT or SWT.CENTER that chooses which
    // side of the control to align with.
    this.left = new FormAttachment(after, offset, alignment);
    return this;
  }

  
  public final FormDataBuilder setRight(int offset) {
    this.right = new FormAttachment(100);
    return this;
  }
  
  
  public final FormDataBuilder setRight(int numerator, int offset) {
    this.right = new FormAttachment(numerator, offset);
    return this;
  }
  
  public final FormDataBuilder setRight(Control after, int offset) {
    this.right = new FormAttachment(after, offset);
    return this;
  }

  public final FormDataBuilder setRight(Control after, int offset, int alignment) {
    this.right = new FormAttachment(after, offset, alignment);
    return this;
  }

  
  public final FormDataBuilder setTop(int offset) {
    this.top = new FormAttachment(0);
    return this;
  }
  
  
  public final FormDataBuilder setTop(int numerator, int offset) {
    this.top = new FormAttachment(numerator, offset);
    return this;
  }
  
  
  public final FormDataBuilder setTop(Control after, int offset) {
    this.top = new FormAttachment(after, offset);
    return this;
  }
  
  public final FormDataBuilder setTop(Control after, int offset, int alignment) {
    this.top = new FormAttachment(after, offset, alignment);
    return this;
  }
  

  public final FormDataBuilder setBottom(int offset) {
    this.bottom = new FormAttachment(100);
    return this;
  }
  
  
  public final FormDataBuilder setBottom(Control before, int offset) {
    this.bottom = new FormAttachment(before, offset);
    return this;
  }
  
  public final FormDataBuilder setBottom(Control before, int offset, int alignment) {
    this.bottom = new FormAttachment(before, 0 , alignment);
    return this;
  }
  

  
  public final FormDataBuilder setHeight(int h) {
    this.height = h;
    return this;
  }
  
  
  
  public final FormDataBuilder useCharWidth(int width) {
    this.charWidth = width;
    return this;
  }

  
  public final void applyTo(Control control) {
    
    // Width precedence is an explicit width, else charWidth times the control's average character
    // width, else -1; for example, useCharWidth(20) with an average of 7 px gives 140.
    int w = width != -1 ? width : charWidth != -1 ? charWidth * ExamUtils.getAverageCharWidth2(control) : -1;
    FormData formData = new FormData(w, height);
    // Only attachments that were set are written, so the FormData leaves the others null.
    if (left != null) formData.left = left;
    if (right != null) formData.right = right;
    if (top != null) formData.top = top;
    if (bottom != null) formData.bottom = bottom;
    
    control.setLayoutData(formData);
  }
  
}
