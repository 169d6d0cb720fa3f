package com.altevik.testgrader.util;

/**
 * The implementation holds the search target itself, because binarySearch passes only the element.
 */
public interface ElementComparator<T> {

  /**
   * Compares the given element with the search target.
   *
   * @return a negative integer, zero, or a positive integer as the element is less than, equal to, or greater
   *         than the target.
   */
  int compare(T t);

}
