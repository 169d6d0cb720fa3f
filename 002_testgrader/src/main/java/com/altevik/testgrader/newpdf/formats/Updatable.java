/*
 * Applies a name and value token pair to a given builder.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.parse.StringToken;

public interface Updatable {

    void update(ObjectBuilder<?> target, StringToken name, StringToken value);

}
