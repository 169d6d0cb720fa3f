package com.altevik.testgrader.scan;

/**
 * Renaming a constant changes what name() returns and what valueOf() accepts.
 */
public enum ScanSetting {
    DPI,
    StudentNameToBeCropped,
    StudentNameWhiteness,
    StudentNameStrips,
    // trim left of student name crop by
    StudentNameTrimStart,
    // trim right of student name crop by
    StudentNameTrimEnd
}
