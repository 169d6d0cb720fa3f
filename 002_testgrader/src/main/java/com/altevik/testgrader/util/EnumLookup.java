/*
 * Looks up enum constants by trimmed, lowercased name, with aliases added at runtime. It also
 * hosts two generic helpers: an LruMap factory and a binary search driven by an ElementComparator.
 */
package com.altevik.testgrader.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 枚举查找。
public class EnumLookup<E extends Enum<E>> {
  private final Map<String, E> _byName;

  {
    _byName = new HashMap<String, E>();
  }

  public EnumLookup(Class<E> enumType) {
    for (E e : enumType.getEnumConstants()) {
      _byName.put(e.name().toLowerCase(), e);
    }
  }

  /**
   * An alias equal to an existing lowercased name replaces that mapping.
   */
  public final void register(String name, E e) {
    name = name.trim().toLowerCase();
    _byName.put(name, e);
  }

  public final E find(String name) {
    name = name.trim().toLowerCase();
    return _byName.get(name);
  }

  public static <K, V> LinkedHashMap<K, V> newLruMap(final int size) {
    return new LruMap<K, V>(size, size);
  }

  // 二分查找。
  public static <T> int binarySearch(List<? extends T> list, ElementComparator<? super T> cmp) {
    int low = 0;
    int high = list.size() - 1;

    while (low <= high) {
      int mid = (low + high) >>> 1;
      int ret = cmp.compare(list.get(mid));
      if (ret < 0)
        low = mid + 1;
      else if (ret > 0)
        high = mid - 1;
      else
        return mid;
    }
    // A miss returns -(insertion point + 1): for [1, 3, 5] searching 4, low ends at 2 and the
    // result is -3.
    return -(low + 1);
  }
}
