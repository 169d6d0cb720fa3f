package com.altevik.testgrader.newpdf.format;

// Families of the PDF base 14 fonts
public enum FontFamily {
  Courier,
  Helvetica,
  Times,
  Symbol,
  ZapfDingbats
}
