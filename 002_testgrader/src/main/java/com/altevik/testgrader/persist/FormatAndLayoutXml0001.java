/*
 * Stores a Footer's version, format and layout, with the version required. The Footer constructor
 * fills the fields for writing. toModel builds a new Footer from them, and applyTo writes them
 * into a FooterBuilder the caller already has.
 */
package com.altevik.testgrader.persist;

import com.altevik.testgrader.model.Footer;
import com.altevik.testgrader.model.FooterBuilder;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class FormatAndLayoutXml0001
{
    @Element(required=true ) private double version;
    @Element(required=false) private String format;
    @Element(required=false) private String layout ;

    public FormatAndLayoutXml0001() {}

    /**
     * A null footer stores DocumentVersion.SUPPORTED_VERSION's number and leaves format and layout
     * null, so those optional elements are omitted.
     */
    public FormatAndLayoutXml0001(Footer footer) {
        if(footer != null) {
            version = footer.getVersion().getVersionNum();
            format  = footer.getFormat ();
            layout  = footer.getLayout (   );
        }
        else
            version = DocumentVersion.SUPPORTED_VERSION.getVersionNum();
    }

    public final Footer toModel() {
        return new FooterBuilder().withVersion(version).withFormat(format).withLayout(layout).build();
    }

    /**
     * Sets the same three values as toModel without calling build, and does nothing when given a
     * null builder.
     */
    public final void applyTo(FooterBuilder builder) {
        if(builder != null)
            builder
                .withVersion(version)
                .withFormat (format )
                .withLayout (    layout      )
            ;
    }
}
