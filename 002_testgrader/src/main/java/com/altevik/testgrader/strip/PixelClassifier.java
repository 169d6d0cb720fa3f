package com.altevik.testgrader.strip;

// 像素分类。根据灰度值，将像素的颜色分为黑色，灰色，或者白色。
public class PixelClassifier {
  // 像素灰色不高于该值，则判定为黑色。
  private final double _blackLimit;
  // 像素灰色不低于该值，则判定为白色。
  private final double _whiteLimit;

  // 使用传入的参数作为阈值。
  public PixelClassifier(final double blackLimit, final double whiteLimit) {
     _blackLimit = blackLimit;
     _whiteLimit = whiteLimit;
  }

  public final StripType classify(final double gray) {
    // Black is tested first, so a value exactly at the black limit is black. Only values strictly
    // between the two limits are gray.
    if (gray <= _blackLimit) {
      return StripType.BLACK;
    } else if (gray >= _whiteLimit) {
      return StripType.WHITE;
    }
    return StripType.GRAY;
  }

}
