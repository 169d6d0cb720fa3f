/*
 * A format that can be attached to an owning Format and that reports a font format.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.Format;

public interface OwnedFormat {

    void setOwnerFormat(Format ownerFormat);

    FontFormat getFontFormat();

}
