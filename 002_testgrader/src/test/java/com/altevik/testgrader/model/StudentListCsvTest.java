/*
 * Writes class-list CSV files to a temporary folder and checks how StudentList loads, normalises,
 * saves and rejects them.
 */
package com.altevik.testgrader.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.altevik.testgrader.ui.grading.CsvValidationException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StudentListCsvTest {

    @TempDir
    Path dir;

    @Test
    void loadsAndSavesClassList() throws Exception {
        File csv = dir.resolve("class.csv").toFile();
        // The header row is skipped, " 7 " is trimmed to "7", "b12" becomes "B12", trailing empty
        // fields are ignored and the empty ",\n" line is dropped.
        Files.write(csv.toPath(), "Id,Student Name\n 7 ,Ann Lee\nb12,Bob Ray,,\n,\n".getBytes(StandardCharsets.UTF_8));

        StudentList list = StudentList.load(csv.getPath());
        assertEquals(Map.of("7", "Ann Lee", "B12", "Bob Ray"), list.getStudents());

        File saved = dir.resolve("saved.csv").toFile();
        list.saveCsv(saved.getPath());
        // The list is reloaded from the saved file and compared by equality, so saving loses
        // nothing.
        assertEquals(list, StudentList.load(saved.getPath()));
    }

    @Test
    void rejectsLineWithoutTwoEntries() throws Exception {
        File csv = dir.resolve("bad.csv").toFile();
        // Three non-empty fields fail, whereas "Bob Ray,," above passed because its extra fields
        // were empty.
        Files.write(csv.toPath(), "7,Ann,extra\n".getBytes(StandardCharsets.UTF_8));
        assertThrows(CsvValidationException.class, () -> StudentList.load(csv.getPath()));
    }
}
