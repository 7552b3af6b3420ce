package com.installshield.wizard.platform.solaris.util;

/**
Splits text on a delimiter into at most a given number of tokens. Unlike StringTokenizer it
returns an empty token between two delimiters side by side, and the last token allowed holds
the whole rest of the text, delimiters included. Example: "1.2.0.0.DSP=1.2" with at most 5
tokens and "." gives "1", "2", "0", "0" and "DSP=1.2".
*/
public class GenericTokenizer {
    private String text;
    private int maxTokens;
    private String delimiter;
    private int count = 0;

    public GenericTokenizer(String text, int maxTokens, String delimiter) {
        this.text = text;
        this.maxTokens = maxTokens;
        this.delimiter = delimiter;
    }

    /**
     * Returns the text up to the next delimiter, the whole rest as the last token allowed,
     * and "" when nothing is left.
     */
    public String nextToken() {
        String result = text;
        int delim = text.indexOf(delimiter);
        count++;

        // count is raised before this check, so the maxTokens-th call returns the whole rest. With
        // maxTokens of 1 or less, the first call returns everything. Once the text is empty, every
        // call returns "".
        if (count >= maxTokens || delim == -1)
            text = "";
        else {
            result = text.substring(0, delim);
            // Skips the whole delimiter, so delimiters longer than one character work.
            text = text.substring(delim + delimiter.length());
        }

        return result;
    }

    /**
     * Returns the text not yet handed out, "" when there is none.
     */
    public String remaining() {
        return text;
    }
}
