/*
 * A LinkedHashMap that, after each insertion, drops its eldest entry once it holds more than
 * maxSize entries.
 */
package com.altevik.testgrader.util;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap<K, V> extends LinkedHashMap<K, V> {
  private int _maxSize;

  @Override
  protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    return this.size() > _maxSize;
  }

  LruMap(int size, int maxSize) {
    super(size);
    _maxSize = maxSize;
  }

}
