package com.tordatia.booksmart.utils;

/**
 * What a barcode scan returned: the scanned text and the barcode format's name, e.g. "EAN_13".
 */
public class IntentResult {
    private final String contents;
    private final String formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
