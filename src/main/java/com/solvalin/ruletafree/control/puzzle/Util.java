package com.solvalin.ruletafree.control.puzzle;

import utils.Alphabet;

import java.util.HashMap;
import java.util.List;

/**
 * Utility methods for puzzles.
 */
public class Util {

    /**
     * Check syntax of a puzzle string for correct letter symbols according to a certain alphabet.
     * Alphabets are stored and described in the {@code Alphabet} class and are indexed in a
     * dictionary by their code.
     *
     * @param alphabetCode Alphabet identificator.
     * @param puzzle       String to be parsed.
     * @param errorCharPos If a reference is passed in here, the positions of all chars in {@code puzzle} that are illegal characters are added to it.
     * @return {@code true} if {@code puzzle} contains only letters contained in the specified alphabet; {@code false} otherwise.
     */
    public static boolean checkPuzzleCharSet(String alphabetCode, String puzzle, List<Integer> errorCharPos) {
        StringBuilder strBuilder = new StringBuilder();
        HashMap<String, Alphabet> alphabets = Alphabet.alphabets;
        // An unknown code returns false for any puzzle and leaves errorCharPos untouched.
        if (alphabets.containsKey(alphabetCode)) {
            Alphabet alphabet = alphabets.get(alphabetCode);
            // The legal set is the chosen alphabet's built letters plus the letters of the ".."
            // alphabet, which must exist.
            strBuilder
                    .append(alphabet.buildLetters(false, true))
                    .append(alphabets.get("..").getLetters());
            String legalChars = strBuilder.toString();
            // Without a list, stops at the first illegal char; with one, scans everything.
            // Example: if only '?' is illegal, "AB?C" adds 2. An empty puzzle is valid.
            if (errorCharPos == null) {
                for (char ch : puzzle.toCharArray()) {
                    if (legalChars.indexOf(ch) == -1) {
                        return false;
                    }
                }

                return true;
            } else {
                boolean valid = true;
                int pos = 0;
                for (char ch : puzzle.toCharArray()) {
                    if (legalChars.indexOf(ch) == -1) {
                        errorCharPos.add(pos);
                        valid = false;
                    }
                    pos++;
                }

                return valid;
            }
        } else {
            return false;
        }

    }
}
