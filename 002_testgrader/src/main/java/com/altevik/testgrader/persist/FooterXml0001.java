/*
 * A footer element that is read only. getContent supplies its text, and toModel builds a Footer
 * from its version, format and layout.
 */
package com.altevik.testgrader.persist;

import com.google.common.base.Strings;
import com.altevik.testgrader.model.Footer;
import com.altevik.testgrader.model.FooterBuilder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class FooterXml0001
{
    @Element(required=true ) private double version;
    @Element(required=false) private String content;
    @Element(required=false) private String format;
    @Element(required=false) private String layout;

    public final String getContent() {
        // Returns an empty string when the optional content element was absent.
        return Strings.nullToEmpty(content);
    }

    public final Footer toModel() {
        // The content is not part of this Footer, so callers take it separately through
        // getContent.
        return new FooterBuilder().withVersion(version).withFormat(format).withLayout(layout).build();
    }
}
