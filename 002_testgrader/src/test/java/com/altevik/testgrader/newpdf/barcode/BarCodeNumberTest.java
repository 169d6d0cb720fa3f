package com.altevik.testgrader.newpdf.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.math.BigInteger;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class BarCodeNumberTest {

  @Test
  void strokesDrawnForANumberReadBackAsThatNumber() {
    BigInteger value = BigInteger.valueOf(1234567891L);
    int[] strokes = ExamUtils.encodeNumber(value);

    NumberingSequence read = new NumberingSequence(Collections.emptyList(), strokes);

    assertEquals(value, read.getTotal());
    assertEquals(100, read.getSize());
  }

  @Test
  void unreadableBoxSpoilsTheNumber() {
    int[] strokes = ExamUtils.encodeNumber(BigInteger.valueOf(1234567891L));
    strokes[1] = 0;

    NumberingSequence read = new NumberingSequence(Collections.emptyList(), strokes);

    assertEquals(null, read.getTotal());
    assertEquals(Math.round(100f * (strokes.length - 1) / strokes.length), read.getSize());
  }
}
