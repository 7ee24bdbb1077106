package com.fennomex.tools.htextview.diff;

import com.fennomex.tools.htextview.effects.CharMatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Character matching between an old and a new text, and the positions of matched characters during
 * the animation.
 */
public class TextDiff {

    /**
     * Returns the x position of a matched character moving from its place in the old text
     * to its place in the new text.
     * @param index Index of the character in the old text
     * @param matchIndex Index of the matching character in the new text
     * @param fraction Fraction of animation completion
     */
    public static float interpolate(int index, int matchIndex, float fraction, float startX, float oldStartX, float[] gaps, float[] oldGaps) {
        float from, to;
        from = startX;
        to = oldStartX;
        for (int i = 0; i < matchIndex; ++i)
            from += gaps[i];
        for (int i = 0; i < index; ++i)
            to += oldGaps[i];
        // from is the new-layout x and to is the old-layout x, so the result goes from old
        // (fraction 0) to new (fraction 1). For startX 0, gaps [10, 10], matchIndex 1, oldStartX
        // 5, index 0 and fraction 0.5, the result is 5 + 5 * 0.5 = 7.5.
        float dx = from - to;
        return to + dx * fraction;
    }

    /**
     * Returns the new index of the character at old index `index`, or -1 when it has no match.
     */
    public static int findMatchIndex(int index, List<CharMatch> matches) {
        for (CharMatch match : matches) {
            if (match.oldIndex == index) {
                return match.newIndex;
            }
        }
        return -1;
    }

    /**
     * Greedy matching that pairs each character of a with the first unused equal character in b.
     * Each index of a or b appears at most once. Leftover duplicates stay unmatched: "aa" against
     * "a" matches only a[0]. Cost is O(|a| * |b|).
     */
    public static List<CharMatch> computeMatches(CharSequence a, CharSequence b) {
        List<CharMatch> matches = new ArrayList<>();
        Set<Integer> usedB = new HashSet<>();
        // For each character in String a, find the first equal
        // character in String b that has not already been matched
        for (int ia = 0; ia < a.length(); ++ia) {
            char charA = a.charAt(ia);
            for (int ib = 0; ib < b.length(); ++ib) {
                if (!usedB.contains(ib) && charA == b.charAt(ib)) {
                    usedB.add(ib);
                    CharMatch match = new CharMatch();
                    match.character = charA;
                    match.oldIndex = ia;
                    match.newIndex = ib;
                    matches.add(match);
                    break;
                }
            }
        }
        return matches;
    }

    /**
     * Checks the new-text side (newIndex), unlike findMatchIndex.
     */
    public static boolean hasMatch(int index, List<CharMatch> matches) {
        for (CharMatch match : matches) {
            if (match.newIndex == index) {
                return true;
            }
        }
        return false;
    }

}
