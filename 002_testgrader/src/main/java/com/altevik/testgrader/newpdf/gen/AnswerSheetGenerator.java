/*
 * Turns an answer sheet definition into page text for PDFGenBuilder and runs it for four jobs:
 * blank sheets, one sheet per student, a single student's filled sheet sent to a
 * PageImageExporter, and graded printouts. Each job renders a document object through a pug
 * template. It then pairs that text with format and layout parsed from a built-in resource text,
 * plus any text stored in the definition or printout options. In generate, one instance's id table
 * and studentName are overwritten for each student, so pages must be rendered one at a time in
 * list order.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.Footer;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.IdentifierKind;
import com.altevik.testgrader.model.NameImageSource;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.model.inputs.InputDefnList;
import com.altevik.testgrader.newpdf.format.PDFGenBuilder;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.format.Selectable;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;
import com.altevik.testgrader.newpdf.parse.FormatParser;
import com.altevik.testgrader.newpdf.parse.LayoutParseBuilder;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.pdf.gensheet.AcceptAllFilter;
import com.altevik.testgrader.pdf.gensheet.ModelConsumer;
import com.altevik.testgrader.pdf.gensheet.ModelListener;
import com.altevik.testgrader.pdf.tools.PdfFormatDefaults;
import com.altevik.testgrader.ui.app.support.ErrorFilter;
import com.altevik.testgrader.ui.loadsheets.edit.PageImageExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Header strings are copied from the definition once, in the constructor; afterwards the static
 * methods below change only studentName, the id table's written name and the answer tables'
 * footer.
 */
public class AnswerSheetGenerator {
  private final IdTableBuilder idTable;
  private final AnswerTablesBuilder answerTables;
  private String sheetType;
  private String testName;
  private String subject;
  private String courseCode;
  private String studentName;
  private String examDate;
  private String instructions;
  private String version;

  /**
   * Values are stored in the positional order buildDoc passes to AnswerSheetDoc, so the name
   * prompt lands in courseCode and the id prompt in examDate; studentName starts empty so the
   * first rendered page carries no name.
   */
  public AnswerSheetGenerator(AnswerSheetDefinition definition) {
    sheetType = definition.getPaperSize().name();
    testName = definition.getTitle();
    subject = definition.getStudentSectionHeader();
    courseCode = definition.getNamePrompt();
    examDate = definition.getIdPrompt();
    studentName = "";

    instructions = definition.getAnswersSectionHeader();
    version = definition.getFooter();
    idTable = new IdTableBuilder(definition);
    answerTables = new AnswerTablesBuilder(definition);
  }

  /**
   * Snapshots the current fields and both builders into a new document; call it again after
   * changing the student to get that student's page.
   */
  public final AnswerSheetDoc buildDoc() {
    return new AnswerSheetDoc(sheetType, testName, subject, courseCode, studentName, examDate, idTable.build(), instructions, answerTables.build(), version);
  }

  /**
   * Generates an answer sheet for one or more students.
   *
   * @param pdfSaver    the PDF file to write
   * @param testModel the current test model
   * @param students    a list of students for whom answer sheets must be generated
   * @param listener    an object that can control generation
   * @param updateInputDefns if true, add the generated input definitions to the test model
   * @param saveCopy if true, save a copy of the exam
   * @return the generation result
   */
  public static PDFGenResult generate(File pdfSaver, TestModel testModel, List<IdNamePair> students, ModelListener listener,
      boolean updateInputDefns, boolean saveCopy) {
    AnswerSheetDefinition sheetDefinition = testModel.getAnswerSheetDefinition();

    // Page 0 is the sheet with no student data, and page k (k ≥ 1) belongs to students.get(k - 1),
    // which is the mapping the selector below relies on; with no students this holds only the one
    // blank page.
    List<String> pages = new ArrayList<>();
    //Generate the pages first
    AnswerSheetGenerator generator = new AnswerSheetGenerator(sheetDefinition);
    pages.add(AnswerSheetTexts.render(generator.buildDoc()));
    for (IdNamePair student : students) {
      // The id text is lower-cased before it goes on the sheet; the name text is used as given.
      generator.idTable.setWrittenName(student.getIdText().toLowerCase());
      generator.studentName = student.getNameText();
      pages.add(AnswerSheetTexts.render(generator.buildDoc()));
    }
    String[] contentList = pages.toArray(new String[pages.size()]);


    ParseContext formatter = formatParser(sheetDefinition);
    DocLayout layouter = layoutParser(sheetDefinition);
    // Adapts the listener to PDFGenBuilder's page callbacks: select ignores page 0, the blank
    // sheet, and reports page 2 as students.get(1), for example, while isSelected asks the
    // listener whether it is enabled.
    Selectable pageSelector = new Selectable() {
      private ModelListener pageListener;
      private List<IdNamePair> pageStudents;
      {
        pageListener=listener;
        pageStudents=students;
      }

      @Override
      public void select(int pageIndex) {
        if (pageIndex==0) return;
        int studentIndex=pageIndex-1;
        pageListener.handle(pageStudents.get(studentIndex));
      }

      @Override
      public boolean isSelected() {
        return pageListener.isEnabled();
      }
    };

    PDFGenResult generationReport = new PDFGenBuilder()
        .content(contentList)
        .format(formatter)
        .layout(layouter)
        .pdfGenListener(pageSelector)
        .pdfFile(pdfSaver)
        .gen();

    if (generationReport.isSuccess()) {
      // Only after a successful generation are the new input definitions appended to the
      // definition's list, and the result records whether addAll changed that list.
      if (updateInputDefns) {
        List<InputDefn> extraDefns = generationReport.getInputDefns();
        AnswerSheetDefinition inputDefnList = testModel.getAnswerSheetDefinition();
        InputDefnList list = inputDefnList.getInputDefnList();
        boolean modified = list.addAll(extraDefns);
        generationReport.setModelUpdated(modified);
      }

      // The test model is embedded into the written PDF only when a copy is requested and
      // generation succeeded.
      if (saveCopy) {
        ExamUtils.embedModel(pdfSaver, testModel);
      }
    }

    return generationReport;
  }

  /**
   * Renders one sheet carrying the student's name, lower-cased id and answers, and writes it
   * through a PageImageExporter built from the given file and 300 instead of naming a PDF file.
   */
  public static PDFGenResult generateForStudent(File pdfSaver, AnswerSheetDefinition sheetDefinition, GradedSheet student) {
    AnswerSheetGenerator gen = new AnswerSheetGenerator(sheetDefinition);
    gen.studentName = student.getStudentName();
    gen.idTable.setWrittenName(student.getId().toLowerCase());

    String studentAnswers;
    if(student==null){
      studentAnswers="";
    }else{
      String[] answerArray = student.getAnswers();
      if (answerArray == null || answerArray.length==0) {
        studentAnswers= "";
      }else {
        // Encodes answers as "question:answer;" with 1-based question numbers and lower-cased
        // answers, skipping blank entries, so {"A", "", "c"} becomes "1:a;3:c;".
        StringBuilder answers = new StringBuilder();
        for (int j = 0; j < answerArray.length; j++) {
          String answer = answerArray[j];
          if (StringUtils.isBlank(answer)) {
            continue;
          }
          answers.append(j + 1);
          answers.append(':');
          answers.append(answer.toLowerCase());
          answers.append(';');
        }
        studentAnswers=answers.toString();
      }
    }
    // The encoded answers reach the template through the answer tables' footer field.
    gen.answerTables.setFooter(studentAnswers);

    String contentText = AnswerSheetTexts.render(gen.buildDoc());
    ParseContext formatter = formatParser(sheetDefinition);
    DocLayout layouter = layoutParser(sheetDefinition);

    return new PDFGenBuilder()
        .content(contentText)
        .format(formatter)
        .layout(layouter)
        .pdfDocSaver(new PageImageExporter(pdfSaver, 300))
        .gen();
  }

  /**
   * Renders the sheet with no student data and passes AcceptAllFilter.ACCEPT_ALL as the document
   * saver, so no output file is named here.
   */
  public static PDFGenResult generateBlank(AnswerSheetDefinition sheetDefinition) {
    AnswerSheetGenerator gen = new AnswerSheetGenerator(sheetDefinition);
    String content = AnswerSheetTexts.render(gen.buildDoc());

    ParseContext formatter = formatParser(sheetDefinition);
    DocLayout layouter = layoutParser(sheetDefinition);
    PDFGenBuilder builder = new PDFGenBuilder();
    return builder.content(content).format(formatter).layout(layouter)
        .pdfDocSaver(AcceptAllFilter.ACCEPT_ALL).gen();
  }

  /**
   * A blank definition format gives the built-in text alone with the supported version; otherwise
   * the definition's format follows a blank line and is parsed with the definition's own version.
   * The third argument starts as the base text's length in characters and grows by two for the
   * inserted newlines.
   */
  public static ParseContext formatParser(AnswerSheetDefinition sheetDefinition) {
    // Append the definition's own format text to the base format text.
    String baseText = AnswerSheetTexts.getFormatText();
    DocumentVersion latestVersion = DocumentVersion.SUPPORTED_VERSION;
    int startLineNo = baseText.length();

    String text;
    Footer fold= sheetDefinition.getFormatAndLayout();

    if(ExamUtils.isFormatBlank(fold)){
      text=baseText;
    }else {
      text = baseText + "\n\n" + fold.getFormat();
      latestVersion = fold.getVersion();
      startLineNo += 2;
    }
    return FormatParser.parse(text, latestVersion, startLineNo);
  }

  /**
   * Combines layout text the same way as formatParser, but without a starting offset; the
   * definition's paper size is applied after parsing.
   */
  public static DocLayout layoutParser(AnswerSheetDefinition sheetDefinition) {
    String layoutText = AnswerSheetTexts.getLayoutText();
    DocumentVersion latestVersion = DocumentVersion.SUPPORTED_VERSION;

    String text;
    Footer fold= sheetDefinition.getFormatAndLayout();
    if (ExamUtils.isLayoutBlank(fold)) {
      text = layoutText;
    } else {
      text = layoutText + "\n\n" + fold.getLayout();
      latestVersion = fold.getVersion();
    }
    return new LayoutParseBuilder().setText(text).setVersion(latestVersion).buildLayout()
        .setPaperSize(sheetDefinition.getPaperSize()).build();
  }

  public static PDFGenResult generatePrintouts(File pdfSaver, TestModel testModel, ComputedModel grader,
      PrintoutOptions options, Iterator<GradedSheet> iterator, ModelConsumer listener) {
    // An empty iterator returns EMPTY before anything is built; otherwise the sheets are drained
    // into a list and sorted by the options' ordering, so page order follows the sort, not the
    // iterator.
    if (!iterator.hasNext()) return PDFGenResult.EMPTY;

    List<GradedSheet> randomStudents = IteratorUtils.toList(iterator);
    PrintoutOptions opts = options;
    IdentifierKind orderBy = PrintoutTemplates.orderBy(opts);
    randomStudents.sort(PdfFormatDefaults.getComparator(orderBy));

    List<GradedSheet> printedStudents = new ArrayList<>();

    Iterator<GradedSheet> iter = randomStudents.iterator();
    //Generate the pages first
    PrintoutDocBuilder gen = new PrintoutDocBuilder(testModel, grader).setOptions(opts);
    QuestionCounter counter=new QuestionCounter(testModel);
    ErrorFilter filter=new ErrorFilter(testModel);

    List<String> pages = new ArrayList<>();
    while (iter.hasNext()) {
      GradedSheet student = iter.next();
      // Sheets the ErrorFilter matches are left out, and printedStudents grows in step with pages
      // so that page i belongs to printedStudents.get(i), as PrintoutPageListener needs.
      if(filter.matches(student)) continue;
      printedStudents.add(student);

      // The table-count hint is reset for each student from QuestionCounter; a count outside 1 to
      // 5 clears it.
      int questionCount=counter.questionCountFor(student);
      AnswerTablesBuilder tablesBuilder = gen.getTables();
      tablesBuilder.setPreferredTables(questionCount);

      // gen is shared across the loop, so setStudent must run before build2 to replace the
      // previous student's lines, answers and footnote.
      gen.setStudent(student);
      PrintoutDoc printoutDoc = gen.build2();
      String oneStudentText = PrintoutTemplates.renderPrintout(printoutDoc);
      pages.add(oneStudentText);
    }
    String[] contentList = pages.toArray(new String[pages.size()]);
    // If the filter removed every sheet, nothing is generated and EMPTY is returned.
    if(ArrayUtils.isEmpty(contentList)) return PDFGenResult.EMPTY;
    PrintoutPageListener pageListener = new PrintoutPageListener(listener, printedStudents);

    // Merges the test model's options and then the passed ones, in that order, for format and
    // layout; the document builder above already received the passed options through setOptions.
    PrintoutOptionsBuilder pb=new PrintoutOptionsBuilder();
    pb.printoutOptions(testModel.getPrintoutOptions());
    pb.printoutOptions(options);
    opts= pb.build();

    ParseContext formatter = printoutFormat(opts);
    DocLayout layouter = printoutLayout(opts, testModel.getAnswerSheetDefinition().getPaperSize());
    PDFGenResult generationReport = new PDFGenBuilder()
        .content(contentList)
        .format(formatter)
        .layout(layouter)
        .imageProvider(new NameImageSource(testModel.getAnswerSheets()))
        .pdfGenListener(pageListener)
        .pdfFile(pdfSaver)
        .gen();

    return generationReport;
  }

  /**
   * Null options give the built-in format text alone; otherwise the options' format, or an empty
   * string, follows a blank line. Unlike formatParser, no version or offset is passed.
   */
  public static ParseContext printoutFormat(PrintoutOptions opts) {
    String baseFormat = PrintoutTemplates.formatText();
    String format;
    if(opts==null){
      format=baseFormat;
    }else{
      String options=ExamUtils.formatOrEmpty(opts.getFormatAndLayout());
      format= baseFormat+"\n\n"+options;
    }
    return FormatParser.parse(format);
  }

  /**
   * Follows the same pattern for layout: when the options' layout is blank, the two newlines are
   * still appended with nothing after them.
   */
  public static DocLayout printoutLayout(PrintoutOptions opts, PaperSize size){
    String baseLayout=PrintoutTemplates.layoutText();
    String layout;
    if(opts ==null){
      layout=baseLayout;
    }else{
      Footer f=opts.getFormatAndLayout();
      String options=ExamUtils.isLayoutBlank(f)?"":f.getLayout();
      layout= baseLayout+"\n\n"+options;
    }
    return new LayoutParseBuilder()
        .setText(layout)
        .buildLayout()
        .setPaperSize(size)
        .build();
  }

}
