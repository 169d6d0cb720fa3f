/*
 * Supplies PrepsheetFormat sources over a definition built once, at construction, through
 * toAppJob().build(). Every source from one factory shares that same built definition.
 */
package com.altevik.testgrader.ui.prepsheet.preview;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.ui.format.FormatSource;
import com.altevik.testgrader.ui.format.FormatSourceProvider;

public final class PrepsheetFormatFactory implements FormatSourceProvider {
    private final AnswerSheetDefinition model;

    public PrepsheetFormatFactory(AnswerSheetDefinition model) {
        super();
        // Work on a copy of the given definition
        this.model = model.toAppJob().build();

    }

    public AnswerSheetDefinition getModel() {
        return model;
    }

    @Override
    public FormatSource getSource() {
        return new PrepsheetFormat(model);

    }
}
