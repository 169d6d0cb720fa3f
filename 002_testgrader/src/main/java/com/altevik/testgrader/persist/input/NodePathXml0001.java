/*
 * Serialises a qualified name as its ordered list of name parts, and rebuilds it by appending each
 * part to a PathBuilder in turn.
 */
package com.altevik.testgrader.persist.input;

import com.google.common.collect.Lists;
import com.altevik.testgrader.newpdf.parse.PathBuilder;
import com.altevik.testgrader.newpdf.parse.QualifiedName;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class NodePathXml0001 {
    
    @ElementList
    private List<String> path;
    
    public NodePathXml0001() {
        path = Lists.newArrayList();
    }
    
    public NodePathXml0001(QualifiedName qualifiedName) {
        path = Lists.newArrayList();
        // A null qualified name, or one with no parts, is stored as an empty list.
        if (qualifiedName == null || ArrayUtils.isEmpty(qualifiedName.getParts())) return;
        path.addAll(Arrays.asList(qualifiedName.getParts()));
    }
    
    public final QualifiedName toModel() {
        PathBuilder builder = new PathBuilder();
        // Parts are appended in stored order; for example the list [a, b, c] is rebuilt by
        // appending a, then b, then c.
        for (String part : path) {
            builder.append(part);
        }
        return builder.build();
    }
}
