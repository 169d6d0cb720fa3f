/*
 * Two separate jobs share this class. The static decode turns a license key into a License: it
 * decrypts the Base64 key text with an embedded RSA public key, renders the bytes as uppercase
 * hex, and has a LicenseReader slice fixed-width fields in LicenseField order. The instance side
 * is a fluent builder for AnswerSheetDefinition: setters, or the copying constructor, fill fields
 * and normalize sets, footer and inputs, and build substitutes defaults for text still null.
 */
package com.altevik.testgrader.ui.app;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.FormVersion;
import com.altevik.testgrader.model.Footer;
import com.altevik.testgrader.model.FooterBuilder;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.model.inputs.InputDefnList;
import com.altevik.testgrader.ui.app.AppVersion.Edition;
import com.altevik.testgrader.ui.app.License.LicenseType;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class LicenseBuilder {
    private String computerId;
    private String studentName;
    private IdType reportType;
    private int score;
    private boolean enabled;
    private String subject;
    private int sectionNumber;
    private int questionCount;
    private int attemptCount;
    private Set<Integer> selectedIds;
    private Set<Integer> missedQuestions;
    private String studentInfo;
    private String answers;
    private String comment;
    private PaperSize mode;
    private Footer restrictions;
    private int defaultInputCount;
    private InputDefnList inputs;
    private FormVersion formatVersion;

    /**
     * Cursor over the hex text; each read consumes exactly field.getLength() characters from the
     * current offset, so fields must be read in the order they were laid out, and a text too short
     * for the requested span makes substring throw.
     */
    static final class LicenseReader {
        private String hex;
        private int offset;

        public LicenseReader(String hex) {
            this.offset = 0;
            this.hex = hex;
        }

        public final String readString(LicenseField field) {
            String content = this.hex.substring(this.offset, this.offset + field.getLength());
            this.offset += field.getLength();
            return content;
        }

        public final int readInt(LicenseField field) {
            // Parses the slice as base 16, e.g. "1F" gives 31; a one-character field such as
            // ProductId therefore ranges from 0 to 15.
            return Integer.parseInt(this.readString(field), 16);
        }

        // Dates are stored as a day count after 1 April 2015; zero means no date.
        public final Date readDate(LicenseField field) {
            final int offset = this.readInt(field);
            if (offset == 0) {
                return null;
            }
            final Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(2015, 3, 1);
            // Calendar field 6 is DAY_OF_YEAR, and adding e.g. 40 rolls over month and year ends
            // as needed; the clear() above zeroes the time of day, so the result falls at
            // midnight.
            calendar.add(6, offset);
            return calendar.getTime();
        }
    }

    /**
     * Widths are counted in hex characters, two per decrypted byte, in the order the payload lays
     * the fields out.
     */
    enum LicenseField {
        ComputerId(32),
        ProductId(1),
        LicenseType(1),
        LicenseId(6),
        IssuedOn(4),
        ExpiresAfter(4),
        RenewalDate(4);

        private final int length;

        private LicenseField(final int length) {
            this.length = length;
        }

        public final int getLength() {
            return this.length;
        }

        /**
         * Sums every width: 32 + 1 + 1 + 6 + 4 + 4 + 4 = 52 hex characters, i.e. 26 decrypted
         * bytes for a payload that includes the license ID.
         */
        public static int totalLength() {
            int sum = 0;
            for (final LicenseField self : values()) {
                sum += self.length;
            }
            return sum;
        }
    }

    /**
     * Returns null for a null or blank key; any failure, such as a padding error or a payload too
     * short for its fields, propagates unchanged through sneakyThrow instead of being wrapped.
     */
    public static License decode(final LicenseKey keyValue) throws BadPaddingException {
        if (keyValue == null || keyValue.isEmpty()) {
            return null;
        }
        try {
            final byte[] PK_BYTES = Base64.decodeBase64("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMBMcZuUvg+6w0LRwZkclmYNF1sYPWgRSVgXwZfEog44UjFzCQJBdXF2AsR71/u9nbIUUzuPlGSwKcfiVqJDaFMCAwEAAQ==");
            final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(PK_BYTES);
            final KeyFactory factory = KeyFactory.getInstance("RSA");
            final PublicKey publicKey = factory.generatePublic(keySpec);
            final byte[] input = Base64.decodeBase64(keyValue.getKey());
            final Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());
            // Mode 2 is Cipher.DECRYPT_MODE, so the public key recovers what was processed with
            // the matching private key.
            cipher.init(2, publicKey);
            // getOutputSize gives only an upper bound; the real byte count from update plus
            // doFinal decides below whether the buffer is trimmed.
            final byte[] output = new byte[cipher.getOutputSize(input.length)];
            int decrypted = cipher.update(input, 0, input.length, output, 0);
            decrypted += cipher.doFinal(output, decrypted);
            byte[] answer;
            if (decrypted == output.length) {
                answer = output;
            }
            else {
                answer = new byte[decrypted];
                System.arraycopy(output, 0, answer, 0, decrypted);
            }
            // Each byte becomes two hex digits, so a 26-byte payload yields the 52 characters
            // totalLength expects.
            final String hex = Hex.encodeHexString(answer).toUpperCase();
            final LicenseReader reader = new LicenseReader(hex);
            final String computerId = reader.readString(LicenseField.ComputerId);
            final Edition edition = Edition.fromCode(reader.readInt(LicenseField.ProductId));
            final LicenseType licenseType = LicenseType.fromIndex(reader.readInt(LicenseField.LicenseType));
            // The license ID is read only from a full-length payload; a 46-character one skips it,
            // leaving the reader at offset 34 (32 + 1 + 1) from which the three dates are read.
            final String licenseId = (hex.length() == LicenseField.totalLength()) ? reader.readString(LicenseField.LicenseId) : "";
            final Date issueDate = reader.readDate(LicenseField.IssuedOn);
            final Date expirationDate = reader.readDate(LicenseField.ExpiresAfter);
            final Date supportExpiration = reader.readDate(LicenseField.RenewalDate);
            // Edition is null when ProductId is beyond the known codes, and each date is null when
            // its stored offset is 0.
            return new License(edition, licenseType, licenseId, issueDate, expirationDate, supportExpiration, computerId, keyValue);
        }
        catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Works like Strings.nullToEmpty but with a caller-chosen fallback; an empty string is kept,
     * not replaced.
     */
    private static String orDefault(final String text, final String def) {
        if (text == null) {
            return def;
        }
        return text;
    }

    /**
     * Hands build a fresh TreeSet in place of null; a non-null set, empty or not, passes through
     * as is.
     */
    private static Set<Integer> emptyIfNull(final Set<Integer> set) {
        if (set == null) {
            return new TreeSet<Integer>();
        }
        return set;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Starts with enabled set, a defaultInputCount of 10 for lazily created inputs and format
     * V2017; every other field stays null or zero until set.
     */
    public LicenseBuilder() {
        this.enabled = true;
        this.defaultInputCount = 10;
        this.formatVersion = FormVersion.V2017;
    }

    /**
     * Copies an existing definition through the setters so the same normalization applies: sets
     * become sorted copies, the footer is rebuilt and the input list is copied; the title lands in
     * computerId, the ID row count in score, the question count in sectionNumber, and so on.
     */
    public LicenseBuilder(final AnswerSheetDefinition from) {
        this.enabled = true;
        this.defaultInputCount = 10;
        this.formatVersion = FormVersion.V2017;
        this.setComputerId(from.getTitle());
        this.setStudentName(from.getNamePrompt());
        this.setReportType(from.getIdType());
        this.setScore(from.getNumberOfIdRows());
        this.setEnabled(from.isUseIdBoxes());
        this.setSubject(from.getIdPrompt());
        this.setSectionNumber(from.getNumberOfQuestions());
        this.setQuestionCount(from.getNumberOfChoices());
        this.setAttemptCount(from.getNumberOfSkips());
        this.setStudentInfo(from.getStudentSectionHeader());
        this.setAnswers(from.getAnswersSectionHeader());
        this.setComment(from.getFooter());
        this.setMode(from.getPaperSize());
        // Overwrites the V2017 default set above with whatever the definition carries.
        this.setFormatVersion(from.getLmVersion());
        this.setSelectedIds(from.getRequiredQuestions());
        this.setMissedQuestions(from.getMultiCircleQuestions());
        this.setRestrictions(from.getFormatAndLayout());
        this.setInputs(from.getInputDefnList());
    }

    public LicenseBuilder setComputerId(final String computerId) {
        this.computerId = computerId;
        return this;
    }

    public LicenseBuilder setStudentName(final String studentName) {
        this.studentName = studentName;
        return this;
    }

    public LicenseBuilder setReportType(final IdType reportType) {
        this.reportType = reportType;
        return this;
    }

    public LicenseBuilder setReportTypeName(final String reportTypeName) {
        return this.setReportType(IdType.valueOf(reportTypeName));
    }

    public LicenseBuilder setScore(final int score) {
        this.score = score;
        return this;
    }

    public LicenseBuilder setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public LicenseBuilder setSubject(final String subject) {
        this.subject = subject;
        return this;
    }

    public LicenseBuilder setSectionNumber(final int sectionNumber) {
        this.sectionNumber = sectionNumber;
        return this;
    }

    public LicenseBuilder setQuestionCount(final int questionCount) {
        this.questionCount = questionCount;
        return this;
    }

    public LicenseBuilder setAttemptCount(final int attemptCount) {
        this.attemptCount = attemptCount;
        return this;
    }

    public LicenseBuilder setSelectedIds(final int[] selectedIds) {
        // Ints.asList wraps the array as a List for the overload below; a null array stays null.
        return this.setSelectedIds((selectedIds == null) ? null : Ints.asList(selectedIds));
    }

    /**
     * Duplicates collapse and order becomes ascending, e.g. [5, 2, 5] is stored as {2, 5}; null or
     * empty stores null, which build turns into a new empty set.
     */
    public LicenseBuilder setSelectedIds(final Collection<Integer> idList) {
        if (idList == null || idList.isEmpty()) {
            this.selectedIds = null;
        }
        else {
            this.selectedIds = new TreeSet<Integer>(idList);
        }
        return this;
    }

    /**
     * Stores a sorted copy; null or empty becomes Collections.emptySet(), which reaches build
     * unchanged because emptyIfNull replaces only null.
     */
    public LicenseBuilder setMissedQuestions(final Set<Integer> missedQuestions) {
        if (missedQuestions == null || missedQuestions.isEmpty()) {
            this.missedQuestions = Collections.emptySet();
        }
        else {
            this.missedQuestions = new TreeSet<Integer>(missedQuestions);
        }
        return this;
    }

    public LicenseBuilder setStudentInfo(final String studentInfo) {
        this.studentInfo = studentInfo;
        return this;
    }

    public LicenseBuilder setAnswers(final String answers) {
        this.answers = answers;
        return this;
    }

    public LicenseBuilder setComment(final String comment) {
        this.comment = comment;
        return this;
    }

    public LicenseBuilder setMode(final PaperSize mode) {
        this.mode = mode;
        return this;
    }

    public LicenseBuilder setModeName(final String modeName) {
        return this.setMode(PaperSize.valueOf(modeName));
    }

    public LicenseBuilder setRestrictions(final Footer footer) {
        // Keeps the footer produced by FooterBuilder from the given one; null clears the field.
        this.restrictions = ((footer == null) ? null : new FooterBuilder().withFooter(footer).build());
        return this;
    }

    public LicenseBuilder setFormatVersion(final FormVersion formatVersion) {
        this.formatVersion = formatVersion;
        return this;
    }

    public LicenseBuilder setFormatVersionName(final String formatVersionName) {
        // A null or blank name keeps the current version, V2017 unless set otherwise.
        if (StringUtils.isBlank((CharSequence)formatVersionName)) {
            return this;
        }
        return this.setFormatVersion(FormVersion.valueOf(formatVersionName));
    }

    public LicenseBuilder setInputs(final InputDefnList inputs) {
        this.inputs = new InputDefnList(inputs);
        return this;
    }

    /**
     * Creates a list sized by defaultInputCount (10) the first time inputs are asked for and none
     * were set; later calls return that same instance.
     */
    public InputDefnList getInputs() {
        if (this.inputs == null) {
            this.inputs = new InputDefnList(this.defaultInputCount);
        }
        return this.inputs;
    }

    /**
     * Title, ID prompt and footer text fall back to ""; the name, student and answers prompts fall
     * back to their default captions; report type, paper size and restrictions pass through even
     * when null.
     */
    public AnswerSheetDefinition build() {
        final AnswerSheetDefinition result = new AnswerSheetDefinition(Strings.nullToEmpty(this.computerId), orDefault(this.studentName, "Name (please print):"), this.reportType, this.score, this.enabled, Strings.nullToEmpty(this.subject), this.sectionNumber, this.questionCount, this.attemptCount, emptyIfNull(this.selectedIds), emptyIfNull(this.missedQuestions), orDefault(this.studentInfo, "Student Info:"), orDefault(this.answers, "Answers:"), Strings.nullToEmpty(this.comment), this.mode, this.restrictions, this.formatVersion, this.getInputs());
        return result;
    }
}
