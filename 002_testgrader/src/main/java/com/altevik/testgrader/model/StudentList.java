/*
 * Holds students as a map from normalized ID to name, kept in ascending ID order by a TreeMap, and
 * lends callers only a read-only view. A list is filled from a two-column CSV by load, or entry by
 * entry through add, which normalizes each ID before storing it. saveCsv writes the same
 * two-column layout with an "Id" header row, which load skips when it reads the file back.
 * withoutIds builds a new filtered list rather than changing this one.
 */
package com.altevik.testgrader.model;

import au.com.bytecode.opencsv.CSVWriter;

import com.google.common.base.Strings;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.grading.CsvValidationException;

import java.io.FileWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public final class StudentList
{
    /** Student names and IDs are stored in this map. */
    private final Map<String, String> students;

    /** Read-only wrapper of {@link #students}. */
    private final Map<String, String> readOnlyStudents;

    public StudentList()
    {
        this.students = new TreeMap<>();
        this.readOnlyStudents = Collections.unmodifiableMap(this.students);
    }

    public StudentList(StudentList s)
    {
        // Builds a separate TreeMap from the other list's entries, so later additions to either
        // list do not show in the other.
        this.students = new TreeMap<>(s.students);
        this.readOnlyStudents = Collections.unmodifiableMap(this.students);
    }

    @SneakyThrows
    public static StudentList load(String sourceCsvFile)
    {
        final StudentList result = new StudentList();
        List<String[]> lines;
        if ((lines = ExamUtils.readCsv(sourceCsvFile)).isEmpty())
        {
            // A CSV with no rows gives an empty list instead of an error.
            return result;
        }
        else
        {
            final String errMsg = "Unable to load student list from CSV file: " + sourceCsvFile;
            String[] tokens;
            for (int i = 0; i < lines.size(); ++i)
            {
                tokens = TextUtils.trimTrailingBlanks(lines.get(i));
                // Rows with no tokens are skipped. Any other row must have exactly two entries
                // with a non-blank ID, or a CsvValidationException is thrown with the tokens and
                // the zero-based row index i.
                if (tokens.length == 0) continue;
                if (tokens.length != 2 || StringUtils.isBlank(tokens[0])) throw new CsvValidationException(errMsg, "Each data line must have two entries: Id and Student Name.", tokens, i);
                {
                    {
                        final String id = tokens[0].trim();
                        final String name = tokens[1].trim();
                        // A leading "Id" header line is skipped.
                        if ("id".equalsIgnoreCase(id) && result.isEmpty2())
                        {
                            // Only an "id" row seen before any student has been added counts as
                            // the header. A later "id" row is stored as a student.
                            continue;
                        }
                        else
                        {
                            result.add(ExamUtils.normalizeId(id), name);
                        }
                    }
                }
            }
            return result;
        }
    }

    /** Writes the student list to the given CSV file. */
    @SneakyThrows
    public final void saveCsv(String destinationCsvFile)
    {
        // Rows follow the header in ascending ID order. I/O exceptions reach the caller unchecked
        // through SneakyThrows.
        CSVWriter csvWriter;
        (csvWriter = new CSVWriter(new FileWriter(destinationCsvFile))).writeNext(new String[]
        { "Id", "Student Name" });
        for (Map.Entry<String, String> entry : this.students.entrySet())
            csvWriter.writeNext(new String[]
            { entry.getKey(), entry.getValue() });
        csvWriter.close();
    }

    /**
     * Adds a student. The ID is normalized before it is put into the map.
     */
    public final void add(String studentID, String studentName)
    {
        // Adding an ID that is already present, or one that normalizes to the same key, replaces
        // the earlier name.
        this.students.put(ExamUtils.normalizeId(studentID), studentName);
    }

    public final Map<String, String> getStudents()
    {
        return this.readOnlyStudents;
    }

    public final List<IdNamePair> getStudentEntries()
    {
        final List<IdNamePair> result = new LinkedList<IdNamePair>();
        for (Map.Entry<String, String> entry : this.students.entrySet())
            result.add(new IdNamePair(entry.getKey(), entry.getValue()));
        return result;
    }

    /**
     * @param studentID student ID
     * @return student name, or the empty string
     */
    public final String getName(String studentID)
    {
        // Both a blank ID and an ID not in the map return "".
        if (StringUtils.isBlank(studentID)) return "";
        final String name;
        return Strings.nullToEmpty(name = this.students.get(ExamUtils.normalizeId(studentID)));
    }

    /**
     * The ids set is checked against stored keys, which are already normalized, so callers must
     * pass normalized IDs for them to be excluded.
     */
    public final StudentList withoutIds(Set<String> ids)
    {
        final StudentList result = new StudentList();
        for (Map.Entry<String, String> entry : this.students.entrySet())
            if (!ids.contains(entry.getKey())) result.add(entry.getKey(), entry.getValue());
        return result;
    }

    public final boolean isEmpty2()
    {
        return this.students.isEmpty();
    }

    @Override
    public final int hashCode()
    {
        // Hash and equality depend only on the student map, so two lists with the same ID-to-name
        // pairs are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.students.hashCode();
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        StudentList other = (StudentList) obj;
        if (!this.students.equals(other.students)) return false;
        return true;
    }
}
