/*
 * Generic builder: build makes a T, and newBuilder gives another builder.
 */
package com.altevik.testgrader.newpdf.formats;

public interface ObjectBuilder<T> {

    ObjectBuilder<T> newBuilder();

    T build();

}
