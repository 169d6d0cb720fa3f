/*
 * Collects name parts at either end, so a path can grow leaf-first through prepend, then yields
 * them in order as a QualifiedName.
 */
package com.altevik.testgrader.newpdf.parse;

import java.util.LinkedList;

public final class PathBuilder {
    
    final LinkedList<String> parts = new LinkedList<>();
    
    public final void prepend(String name) {
        parts.addFirst(name);
    }
    
    public final void append(String name) {
        parts.addLast(name);
    }
    
    public final QualifiedName build() {
        return new QualifiedName(parts.toArray(new String[parts.size()]));
    }
    
}
