package com.altevik.testgrader.model;

import com.google.common.collect.Sets;
import com.altevik.testgrader.model.inputs.InputDefnList;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.app.LicenseBuilder;

import java.awt.PageAttributes;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * This class contains various settings regarding the answer sheet.
 */
public final class AnswerSheetDefinition
{
    // <editor-fold defaultstate="collapsed" desc="Static fields">
    public static final String[] ALPHANUMERIC_CHARS =
    {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
            "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

    /**
     * The ten digits, copied from the end of ALPHANUMERIC_CHARS in the static initializer.
     */
    public static final String[] NUMBER_CHARS;

    /**
     * The 26 letters, copied from the start of ALPHANUMERIC_CHARS.
     */
    public static final String[] LETTER_CHARS;

    /**
     * Chosen once, when the class loads, from the JVM's default locale.
     */
    public static final PaperSize DEFAULT_PAPER_SIZE;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Private fields">
    /**
     * Title of the answer sheet.
     */
    private String title;

    /**
     * Prompt for the student's name.
     */
    private String namePrompt;

    // <editor-fold defaultstate="collapsed" desc="Student ID information.">
    private int numberOfIdRows;
    /**
     * Selects which character set getIdCharacters returns.
     */
    private IdType idType;
    private boolean useIdBoxes;
    private String idPrompt;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Answers (number of questions and choices).">
    private int numberOfQuestions;

    private int numberOfChoices;

    private int numberOfSkips;

    /**
     * Holds one-based question numbers, like multiCircleQuestions. isMultiCircle and
     * AnswerKeyBuilder.hasUnansweredError add one to a zero-based index before looking it up.
     */
    private Set<Integer> requiredQuestions;

    private Set<Integer> multiCircleQuestions;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Section headers.">
    /**
     * Header text of the section where the student enters name and ID.
     */
    private String studentSectionHeader;

    /**
     * Header text of the section where the student answers the questions.
     */
    private String answersSectionHeader;
    // </editor-fold>

    /**
     * Footer text.
     */
    private String footer;

    // <editor-fold defaultstate="collapsed" desc="Format and layout.">
    /** Paper size: Letter, A4, etc. */
    private PaperSize paperSize;

    /**
     * Format and layout of the document.
     */
    private Footer formatAndLayout;

    /** Form version. */
    private FormVersion lmVersion;
    // </editor-fold>

    private final InputDefnList inputDefnList;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Static initializer">
    static
    {
        NUMBER_CHARS = new String[10];
        // ALPHANUMERIC_CHARS holds 26 letters followed by 10 digits, so the digits start at index
        // 26. These copies depend on that order and length.
        System.arraycopy(AnswerSheetDefinition.ALPHANUMERIC_CHARS, 26, NUMBER_CHARS, 0, 10);

        LETTER_CHARS = new String[26];
        System.arraycopy(AnswerSheetDefinition.ALPHANUMERIC_CHARS, 0, LETTER_CHARS, 0, 26);

        final PageAttributes pattrs;
        // A new PageAttributes starts with the default media of the default locale: Letter in the
        // United States and Canada, A4 elsewhere. Any media other than A4 falls back to LETTER.
        if ((pattrs = new PageAttributes()).getMedia() == PageAttributes.MediaType.ISO_A4)
        {
            DEFAULT_PAPER_SIZE = PaperSize.A4;
        }
        else
        {
            DEFAULT_PAPER_SIZE = PaperSize.LETTER;
        }
    }
    // </editor-fold>

    /**
     * Constructor. Assigns the values given as argument to the corresponding private fields.
     */
    public AnswerSheetDefinition(String title, String namePrompt, IdType idType, int numberOfIdRows, boolean useIdBoxes,
            String idPrompt, int numberOfQuestions, int numberOfChoices, int numberOfSkips,
            Set<Integer> requiredQuestions, Set<Integer> multiCircleQuestions, String studentSectionHeader,
            String answersSectionHeader, String footer, PaperSize paperSize, Footer formatAndLayout,
            FormVersion lmVersion, InputDefnList inputDefnList)
    {
        this.title = title;
        this.namePrompt = namePrompt;
        this.numberOfIdRows = numberOfIdRows;
        this.idType = idType;
        this.useIdBoxes = useIdBoxes;
        this.idPrompt = idPrompt;
        this.numberOfQuestions = numberOfQuestions;
        this.numberOfChoices = numberOfChoices;
        this.numberOfSkips = numberOfSkips;
        // Sets passed here are stored as given, not copied, whereas the setters copy into new
        // sets.
        this.requiredQuestions = requiredQuestions;
        this.multiCircleQuestions = multiCircleQuestions;
        this.studentSectionHeader = studentSectionHeader;
        this.answersSectionHeader = answersSectionHeader;
        this.footer = footer;
        this.paperSize = paperSize;
        this.formatAndLayout = formatAndLayout;
        this.lmVersion = lmVersion;
        this.inputDefnList = inputDefnList;
    }

    /**
     * Returns a new {@link LicenseBuilder} object created from this instance.
     *
     * @return A new {@link LicenseBuilder} instance.
     */
    public final LicenseBuilder toAppJob()
    {
        // Each call creates a new LicenseBuilder from this definition.
        return new LicenseBuilder(this);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated getters">
    /**
     * @return The value of this instance's {@link #title} field.
     */
    @SuppressWarnings("javadoc")
    public final String getTitle()
    {
        return this.title;
    }

    /**
     * @return The value of this instance's {@link #namePrompt} field.
     */
    @SuppressWarnings("javadoc")
    public final String getNamePrompt()
    {
        return this.namePrompt;
    }

    /**
     * @return The value of this instance's {@link #idType} field.
     */
    public final IdType getIdType()
    {
        return this.idType;
    }

    /**
     * @return The value of this instance's {@link #numberOfIdRows} field.
     */
    @SuppressWarnings("javadoc")
    public final int getNumberOfIdRows()
    {
        return this.numberOfIdRows;
    }

    /**
     * @return Number of ID characters.
     */
    public final int getIdCharCount()
    {
        // 36 for ALPHANUMERIC, 10 for NUMBERS_ONLY and 26 for LETTERS_ONLY.
        return this.getIdCharacters().length;
    }

    /**
     * @return The characters usable in IDs for the current ID type.
     */
    public final String[] getIdCharacters()
    {
        // The returned arrays are the shared static ones, so callers must not modify them. Types
        // not listed fall back to the alphanumeric set.
        String[] ret;
        switch (this.idType)
        {
        case ALPHANUMERIC:
            ret = ALPHANUMERIC_CHARS;
            break;
        case NUMBERS_ONLY:
            ret = NUMBER_CHARS;
            break;
        case LETTERS_ONLY:
            ret = LETTER_CHARS;
            break;
        default:
            ret = ALPHANUMERIC_CHARS;
        }
        return ret;
    }

    /**
     * @return The value of this instance's {@link #useIdBoxes} field.
     */
    public final boolean isUseIdBoxes()
    {
        return this.useIdBoxes;
    }

    /**
     * @return The value of this instance's {@link #idPrompt} field.
     */
    @SuppressWarnings("javadoc")
    public final String getIdPrompt()
    {
        return this.idPrompt;
    }

    /**
     * @return The value of this instance's {@link #numberOfQuestions} field.
     */
    @SuppressWarnings("javadoc")
    public final int getNumberOfQuestions()
    {
        return this.numberOfQuestions;
    }

    /**
     * @return The value of this instance's {@link #numberOfChoices} field.
     */
    @SuppressWarnings("javadoc")
    public final int getNumberOfChoices()
    {
        return this.numberOfChoices;
    }

    /**
     * @return The letter labels of the choices, one per choice.
     */
    public final String[] getChoiceLabels()
    {
        String[] result;
        // numberOfChoices must be from 0 to 26. A larger value makes arraycopy throw
        // IndexOutOfBoundsException, and a negative one throws NegativeArraySizeException. With 4
        // choices the labels are a, b, c, d.
        System.arraycopy(LETTER_CHARS, 0, result = new String[this.numberOfChoices], 0, result.length);
        return result;
    }

    /**
     * @return The value of this instance's {@link #numberOfSkips} field.
     */
    @SuppressWarnings("javadoc")
    public final int getNumberOfSkips()
    {
        return this.numberOfSkips;
    }

    /**
     * @return The value of this instance's {@link #requiredQuestions} field.
     */
    @SuppressWarnings("javadoc")
    public final Set<Integer> getRequiredQuestions()
    {
        // Returns the stored set itself, which may be the immutable empty set installed by
        // setRequiredQuestions.
        return this.requiredQuestions;
    }

    // <editor-fold defaultstate="collapsed" desc="Overridden methods">
    @Override
    public final int hashCode()
    {
        // Covers the same fields as equals, so definitions that compare equal also hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.answersSectionHeader == null) ? 0 : this.answersSectionHeader.hashCode());
        result = prime * result + ((this.footer == null) ? 0 : this.footer.hashCode());
        result = prime * result + ((this.formatAndLayout == null) ? 0 : this.formatAndLayout.hashCode());
        result = prime * result + ((this.idPrompt == null) ? 0 : this.idPrompt.hashCode());
        result = prime * result + ((this.idType == null) ? 0 : this.idType.hashCode());
        result = prime * result + ((this.lmVersion == null) ? 0 : this.lmVersion.hashCode());
        result = prime * result + ((this.multiCircleQuestions == null) ? 0 : this.multiCircleQuestions.hashCode());
        result = prime * result + ((this.namePrompt == null) ? 0 : this.namePrompt.hashCode());
        result = prime * result + this.numberOfChoices;
        result = prime * result + this.numberOfIdRows;
        result = prime * result + this.numberOfQuestions;
        result = prime * result + this.numberOfSkips;
        result = prime * result + ((this.paperSize == null) ? 0 : this.paperSize.hashCode());
        result = prime * result + ((this.requiredQuestions == null) ? 0 : this.requiredQuestions.hashCode());
        result = prime * result + ((this.studentSectionHeader == null) ? 0 : this.studentSectionHeader.hashCode());
        result = prime * result + ((this.title == null) ? 0 : this.title.hashCode());
        // 1231 and 1237 match Boolean.hashCode for true and false.
        result = prime * result + (this.useIdBoxes ? 1231 : 1237);
        result = prime * result + ((AnswerSheetDefinition.this.inputDefnList == null) ? 0 : this.inputDefnList.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        AnswerSheetDefinition other = (AnswerSheetDefinition) obj;
        if (this.answersSectionHeader == null)
        {
            if (other.answersSectionHeader != null) return false;
        }
        else if (!this.answersSectionHeader.equals(other.answersSectionHeader)) return false;
        if (this.footer == null)
        {
            if (other.footer != null) return false;
        }
        else if (!this.footer.equals(other.footer)) return false;
        if (this.formatAndLayout == null)
        {
            if (other.formatAndLayout != null) return false;
        }
        else if (!this.formatAndLayout.equals(other.formatAndLayout)) return false;
        if (this.idPrompt == null)
        {
            if (other.idPrompt != null) return false;
        }
        else if (!this.idPrompt.equals(other.idPrompt)) return false;
        // Enum fields are compared by identity, which is also what equals does for enums.
        if (this.idType != other.idType) return false;
        if (this.lmVersion != other.lmVersion) return false;
        if (this.multiCircleQuestions == null)
        {
            if (other.multiCircleQuestions != null) return false;
        }
        else if (!this.multiCircleQuestions.equals(other.multiCircleQuestions)) return false;
        if (this.namePrompt == null)
        {
            if (other.namePrompt != null) return false;
        }
        else if (!this.namePrompt.equals(other.namePrompt)) return false;
        if (this.numberOfChoices != other.numberOfChoices) return false;
        if (this.numberOfIdRows != other.numberOfIdRows) return false;
        if (this.numberOfQuestions != other.numberOfQuestions) return false;
        if (this.numberOfSkips != other.numberOfSkips) return false;
        if (this.paperSize != other.paperSize) return false;
        if (this.requiredQuestions == null)
        {
            if (other.requiredQuestions != null) return false;
        }
        else if (!this.requiredQuestions.equals(other.requiredQuestions)) return false;
        if (this.studentSectionHeader == null)
        {
            if (other.studentSectionHeader != null) return false;
        }
        else if (!this.studentSectionHeader.equals(other.studentSectionHeader)) return false;
        if (this.title == null)
        {
            if (other.title != null) return false;
        }
        else if (!this.title.equals(other.title)) return false;
        if (this.useIdBoxes != other.useIdBoxes) return false;
        if (!this.inputDefnList.equals(other.inputDefnList)) return false;
        return true;
    }

    @Override
    public final String toString()
    {
        // <editor-fold defaultstate="collapsed" desc="implementation">
        return new StringBuilder("AnswerSheetDefinition [_title=")
                .append(this.title)
                .append(", _namePrompt=")
                .append(this.namePrompt)
                .append(", _numberOfIdRows=")
                .append(this.numberOfIdRows)
                .append(", _idType=")
                .append(this.idType)
                .append(", isUseIdBoxes=")
                .append(this.useIdBoxes)
                .append(", _idPrompt=")
                .append(this.idPrompt)
                .append(", _numberOfQuestions=")
                .append(this.numberOfQuestions)
                .append(", _numberOfChoicesPerQuestion=")
                .append(this.numberOfChoices)
                .append(", _numberOfSkipsAllowed=")
                .append(this.numberOfSkips)
                .append(", _requiredQuestions=")
                .append(this.requiredQuestions)
                .append(", _multiCircleQuestions=")
                .append(this.multiCircleQuestions)
                .append(", _studentSectionHeader=")
                .append(this.studentSectionHeader)
                .append(", _answersSectionHeader=").append(this.answersSectionHeader)
                .append(", _footer=").append(this.footer)
                .append(", _paperSize=").append(this.paperSize)
                .append(", _formatAndLayout=").append(this.formatAndLayout)
                .append(", _lmVersion=").append(this.lmVersion)
                .append(", inputDefnList=").append(this.inputDefnList).append("]").toString();
        // </editor-fold>
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Generated setters">
    /**
     * @param value Value to be set to the {@link #title} field.
     */
    @SuppressWarnings("javadoc")
    public final void setTitle(String value)
    {
        this.title = value;
    }

    /**
     * @param value Value to be set to the {@link #namePrompt} field.
     */
    @SuppressWarnings("javadoc")
    public final void setNamePrompt(String value)
    {
        this.namePrompt = value;
    }

    /**
     * @param value Value to be set to the {@link #numberOfIdRows} field.
     */
    @SuppressWarnings("javadoc")
    public final void setNumberOfIdRows(int value)
    {
        this.numberOfIdRows = value;
    }

    /**
     * @param value Value to be set to the {@link #idType} field.
     */
    @SuppressWarnings("javadoc")
    public final void setIdType(IdType value)
    {
        this.idType = value;
    }

    /**
     * @param value Value to be set to the {@link #useIdBoxes} field.
     */
    @SuppressWarnings("javadoc")
    public final void setUseIdBoxes(boolean value)
    {
        this.useIdBoxes = value;
    }

    /**
     * @param value Value to be set to the {@link #idPrompt} field.
     */
    @SuppressWarnings("javadoc")
    public final void setIdPrompt(String value)
    {
        this.idPrompt = value;
    }

    /**
     * @param value Value to be set to the {@link #numberOfQuestions} field.
     */
    @SuppressWarnings("javadoc")
    public final void setNumberOfQuestions(int value)
    {
        this.numberOfQuestions = value;
    }

    /**
     * @param value Value to be set to the {@link #numberOfChoices} field.
     */
    @SuppressWarnings("javadoc")
    public final void setNumberOfChoices(int value)
    {
        this.numberOfChoices = value;
    }

    /**
     * @param value Value to be set to the {@link #numberOfSkips} field.
     */
    @SuppressWarnings("javadoc")
    public final void setNumberOfSkips(int value)
    {
        this.numberOfSkips = value;
    }

    /**
     * @param value Value to be set to the {@link #requiredQuestions} field.
     */
    @SuppressWarnings("javadoc")
    public final void setRequiredQuestions(Collection<Integer> value)
    {
        // Null and empty both become the shared immutable empty set, so the field is non-null
        // afterwards but cannot be added to. Other values are copied into a sorted set, so later
        // changes to the argument do not show here.
        if ((value == null) || value.isEmpty())
            this.requiredQuestions = Collections.emptySet();
        else
            this.requiredQuestions = Sets.newTreeSet(value);
    }

    /**
     * @return The value of this instance's {@link #multiCircleQuestions} field.
     */
    public final Set<Integer> getMultiCircleQuestions()
    {
        // Returns the stored set itself, holding one-based question numbers.
        return this.multiCircleQuestions;
    }

    /**
     * @param value Value to be set to the {@link #multiCircleQuestions} field.
     */
    public final void setMultiCircleQuestions(Collection<Integer> value)
    {
        // Copied into a sorted set, so later changes to the argument are not reflected.
        this.multiCircleQuestions = Sets.newTreeSet(value);
    }

    /**
     * Determines if the given question is a multi-circle question or not.
     *
     * @param questionNumber Base-0 question number.
     * @return {@code true} if and only if the given question is a multi-circle question.
     */
    public final boolean isMultiCircle(int questionNumber)
    {
        // Takes a zero-based number and looks up the one-based one, so question 0 checks for 1.
        return this.multiCircleQuestions.contains(questionNumber + 1);
    }

    /**
     * @return The value of this instance's {@link #studentSectionHeader} field.
     */
    @SuppressWarnings("javadoc")
    public final String getStudentSectionHeader()
    {
        return this.studentSectionHeader;
    }

    /**
     * @param value Value to be set to the {@link #studentSectionHeader} field.
     */
    @SuppressWarnings("javadoc")
    public final void setStudentSectionHeader(String value)
    {
        this.studentSectionHeader = value;
    }

    /**
     * @return The value of this instance's {@link #answersSectionHeader} field.
     */
    @SuppressWarnings("javadoc")
    public final String getAnswersSectionHeader()
    {
        return this.answersSectionHeader;
    }

    /**
     * @param value Value to be set to the {@link #answersSectionHeader} field.
     */
    @SuppressWarnings("javadoc")
    public final void setAnswersSectionHeader(String value)
    {
        this.answersSectionHeader = value;
    }

    /**
     * @return The value of this instance's {@link #footer} field.
     */
    @SuppressWarnings("javadoc")
    public final String getFooter()
    {
        return this.footer;
    }

    /**
     * @param value Value to be set to the {@link #footer} field.
     */
    @SuppressWarnings("javadoc")
    public final void setFooter(String value)
    {
        this.footer = value;
    }

    /**
     * @return The value of this instance's {@link #paperSize} field.
     */
    public final PaperSize getPaperSize()
    {
        return this.paperSize;
    }

    /**
     * @param paperSize Value to be set to the {@link #paperSize} field.
     */
    public final void setPaperSize(PaperSize paperSize)
    {
        this.paperSize = paperSize;
    }

    /**
     * @return The value of this instance's {@link #formatAndLayout} field.
     */
    @SuppressWarnings("javadoc")
    public final Footer getFormatAndLayout()
    {
        return this.formatAndLayout;
    }

    /**
     * Sets the {@link #formatAndLayout} field. A non-standard footer raises {@link #lmVersion} to at least
     * {@link FormVersion#V2017}.
     *
     * @param value Value to be set to the {@link #formatAndLayout} field.
     */
    @SuppressWarnings("javadoc")
    public final void setFormatAndLayout(Footer value)
    {
        // Reads lmVersion, so it must already be non-null. A non-standard footer only raises an
        // earlier version to V2017; a version at or after V2017 is kept.
        if (!(ExamUtils.isFormatBlank(value) && ExamUtils.isLayoutBlank(value)) && this.lmVersion.isBefore(FormVersion.V2017))
            this.lmVersion = FormVersion.V2017;
        this.formatAndLayout = value;
    }

    /**
     * @return The value of this instance's {@link #lmVersion} field.
     */
    public final FormVersion getLmVersion()
    {
        return this.lmVersion;
    }

    /**
     * @param lmVersion Value to be set to the {@link #lmVersion} field.
     */
    public final void setLmVersion(FormVersion lmVersion)
    {
        // No footer check is made here, so this can set a version before V2017 even while a
        // non-standard footer is set.
        this.lmVersion = lmVersion;
    }

    /**
     * @return The value of this instance's {@link #inputDefnList} field.
     */
    public final InputDefnList getInputDefnList()
    {
        return this.inputDefnList;
    }
    // </editor-fold>
}
