package com.altevik.testgrader.ui.loadsheets.edit;

import java.util.Arrays;
import java.util.List;

/**
 * Image formats a sheet page can be saved as, the same ones the save dialog offers.
 */
public final class SupportedImageFormats
{
    private static final List<String> FORMATS = Arrays.asList("png", "jpg", "jpeg");

    public static boolean isSupportedFormat(String ext)
    {
        return ext != null && FORMATS.contains(ext.toLowerCase());
    }

    public static String getSupportedFormatsMessage()
    {
        return "Supported image formats are: " + String.join(", ", FORMATS) + ".";
    }
}
