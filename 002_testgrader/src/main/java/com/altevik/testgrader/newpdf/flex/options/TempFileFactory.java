/*
 * Holds two separate pieces: a tree visitor that assigns layout options to tag nodes, and a small
 * factory for temporary files. addVisitor walks a root node with TagNodeVisitor. For each tag it
 * asks the DocLayout for options by tag name, passing the tag's classes when it has any, and
 * stores the result on the tag. The factory keeps a prefix, a suffix and a delete-on-exit setting
 * and builds file names from the prefix plus today's date.
 */
package com.altevik.testgrader.newpdf.flex.options;

import com.altevik.testgrader.newpdf.parse.RootNode;
import com.altevik.testgrader.newpdf.parse.NullVisitor;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.TagToken;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.viewport.DocLayout;

import java.io.File;
import java.util.Date;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class TempFileFactory {

    static final class TagNodeVisitor<T> extends NullVisitor<T> {

        private final DocLayout formatter;

        public TagNodeVisitor(final DocLayout formatter) {
            this.formatter = formatter;
        }

        /**
         * When building options fails with either caught exception, the error is swallowed,
         * setFlexOptions is not reached, and the superclass visit still runs.
         */
        @Override
        public final StringBuilder visitTagNode(final TagNode<T> tagNode) {
            final TagToken tag = tagNode.getTag();

            try {
                final String[] values = tag.getAttribs().getClasses();
                // With no classes the tag gets formatter.getBuilder for its name; otherwise
                // buildOptions receives the name together with the class list.
                tag.setFlexOptions(ArrayUtils.isEmpty(values)
                        ? formatter.getBuilder(tag.getName())
                        : formatter.buildOptions(tag.getName(), values));
            } catch (final ReflectiveOperationException
                    | SpecException e) {
                ; // skip invalid tagNodes.
            }
            return super.visitTagNode(tagNode);
        }

    }

    public static void addVisitor(final RootNode<ViewportInfo> root, final DocLayout layout) throws ReflectiveOperationException {
        root.accept(new TagNodeVisitor<ViewportInfo>(layout));
    }
    private String prefix = "ACME-";
    private String postfix = ".pdf";
    private File directory = null;
    private boolean deleteOnExit = true;

    public TempFileFactory setPrefix(final String prefix) {
        this.prefix = prefix;
        return this;
    }

    public TempFileFactory setSuffix(final String suffix) {
        this.postfix = suffix;
        return this;
    }

    public TempFileFactory setDeleteOnExit(final boolean deleteOnExit) {
        this.deleteOnExit = deleteOnExit;
        return this;
    }

    @SneakyThrows
    public File createTempFile() {
        final String dateSpec = DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.format(new Date());
        final File file = File.createTempFile(this.prefix + dateSpec + "-", this.postfix, null);
        // The JVM deletes the file only on normal shutdown; with the flag off the file stays.
        if (deleteOnExit) {
            file.deleteOnExit();
        }
        return file;
    }

}
