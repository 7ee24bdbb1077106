package com.fennomex.tools.htextview.effects;

/**
 * A character found both in the old text (at oldIndex) and in the new text (at newIndex).
 */
public class CharMatch {
    /**
     * oldIndex and newIndex are char positions in oldText and currentText.
     */
    public char character;
    public int oldIndex;
    public int newIndex;
}
