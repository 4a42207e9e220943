package com.solvalin.ruletafree.control.puzzle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * A puzzle container that supports iterating over their content and each puzzle has a counter
 * associated with it. The puzzler provides the next puzzle having the lowest counter.
 */
public class CountedPuzzleProvider implements PuzzleProvider {

    /**
     * Class to hold a puzzle with its counter.
     */
    public static class PuzzleRecord {
        Puzzle puzzle;
        int counter;

        /**
         * @param puzzle  The puzzle.
         * @param counter The value for {@code puzzle} counter.
         */
        public PuzzleRecord(Puzzle puzzle, int counter) {
            this.puzzle = puzzle;
            this.counter = counter;
        }

        @Override
        public String toString() {
            // Formatted with the default locale, so the counter's digits follow the device
            // settings.
            return String.format(Locale.getDefault(), "%s (%d)", puzzle.toString(), counter);
        }
    }

    protected transient Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic element type, so Gson builds PuzzleRecord objects instead of
     * generic maps when reading a list.
     */
    @SuppressWarnings({"FieldCanBeLocal"})
    protected Type puzzleListType = new TypeToken<List<PuzzleRecord>>() {
    }.getType();
    private List<PuzzleRecord> puzzles;
    private ListIterator<PuzzleRecord> puzzleIterator;

    /**
     * Initializes new object with an empty puzzle list.
     */
    public CountedPuzzleProvider() {
        setPuzzles(new ArrayList<>());
    }

    /**
     * Initializes new object with the specified list of puzzles.
     *
     * @param puzzleList List of puzzles.
     */
    public CountedPuzzleProvider(List<PuzzleRecord> puzzleList) {
        puzzles = puzzleList;
        // The given list is kept by reference, not copied, so later changes by the caller show up
        // here.
        setPuzzles(puzzles);
    }

    /**
     * Initializes new object from the provided list of puzzles. Puzzles' counter are set to 0.
     *
     * @param puzzleProvider Provider for puzzles.
     */
    public CountedPuzzleProvider(ListPuzzleProvider puzzleProvider) {
        this();
        // Rewinding first means every puzzle of the source is taken, whatever its position; the
        // source is left at its end afterwards.
        puzzleProvider.reset();
        while (puzzleProvider.hasNext()) {
            // Every record starts at 0, so until counters change next() returns the first puzzle
            // of the source.
            puzzles.add(new PuzzleRecord(puzzleProvider.next(), 0));
        }
    }

    /**
     * Creates a shallow copy of the provided {@code CountedPuzzleProvider} object.
     *
     * @param cpp Object to be copied.
     */
    public CountedPuzzleProvider(CountedPuzzleProvider cpp) {
        // Only the list is new; the PuzzleRecord objects are shared, so incCounter on either
        // provider changes both.
        setPuzzles(cpp.getPuzzles());
    }

    /**
     * Returns a copy of the list of puzzles.
     *
     * @return List of puzzles with their respective counter.
     */
    public List<PuzzleRecord> getPuzzles() {
        // The list is new but the records are shared, so changing a record's counter through it
        // also changes this provider.
        return new ArrayList<>(puzzles);
    }

    /**
     * Returns a list of the puzzles (without counters) contained in the provider.
     *
     * @return List of puzzles without counters of this provider.
     */
    public List<Puzzle> getPuzzlesWithoutCounters(){
        List<Puzzle> list = new ArrayList<>();
        for (PuzzleRecord rec : puzzles) list.add(rec.puzzle);
        return list;
    }

    /**
     * Checks whether there are more puzzles in the underlying list.
     *
     * @return {@code true} if there are more puzzles to fetch and {@code false} if not.
     * @see #next()
     * @see #seek(int)
     */
    @Override
    public boolean hasNext() {
        // next() removes nothing and picks by counter, so this depends only on the list being
        // non-empty, not on the iterator position.
        return !puzzles.isEmpty();
    }

    /**
     * Gets the counter of the specified puzzle in the underlying list.
     *
     * @param id Puzzle ID to look up.
     * @return Puzzle's counter or {@code -1} if the puzzle is not found.
     */
    public int getCounter(int id) {
        // The first record with a matching id wins if ids repeat.
        for (PuzzleRecord rec : puzzles) if (rec.puzzle.getId() == id) return rec.counter;
        return -1;
    }

    /**
     * Increments the counter of the specified puzzle.
     *
     * @param id Puzzle ID.
     * @return Puzzle's counter or {@code 0} if the puzzle is not found.
     * @see #getCounter(int)
     */
    public int incCounter(int id) {
        for (PuzzleRecord rec : puzzles) {
            if (rec.puzzle.getId() == id) {
                // Pre-increment returns the new value, so a record starting at 0 or more reports
                // at least 1 and stays distinct from the 0 used for a missing id.
                return ++rec.counter;
            }
        }
        return 0;
    }

    /**
     * Returns the next puzzle in the list with lowest counter.
     *
     * @return Next puzzle in the underlying list with the lowest counter.
     * @see #hasNext()
     */
    @Override
    public Puzzle next() {
        return nextWithLowestCounter();
    }

    /**
     * Linear scan for the smallest counter; the strict comparison keeps the earliest record on
     * ties. Example: counters [2, 0, 0] yield the second record. An empty list yields null, as
     * does a list whose counters are all Integer.MAX_VALUE.
     */
    private Puzzle nextWithLowestCounter() {
        int minCounter = Integer.MAX_VALUE;
        Puzzle rPuzzle = null;
        for (PuzzleRecord rec : puzzles) {
            if (rec.counter < minCounter) {
                rPuzzle = rec.puzzle;
                minCounter = rec.counter;
            }
        }
        return rPuzzle;
    }

    /**
     * Get the total amount of puzzles solved.
     *
     * @return Amount of puzzles solved (that have a counter that is not 0).
     */
    public int puzzlesSolved(){
        int counter = 0;
        for (PuzzleRecord rec : puzzles) {
            // Only positive counters count, so a counter of 0 means never solved.
            if (rec.counter > 0){
                counter++;
            }
        }
        return counter;
    }

    /**
     * Skips elements in the underlying list.
     *
     * @param pos The position to go to next, with 0 being the first element.
     * @throws IllegalArgumentException  {@code pos} is less than or equal to 0.
     * @throws IndexOutOfBoundsException {@code pos} represents a position beyond the last element
     */
    @Override
    public void seek(int pos) {
        if (pos <= 0) {
            throw new IllegalArgumentException("index must be a positive number greater than 0. pos=" + pos);
        }
        if (pos >= size()) {
            throw new IndexOutOfBoundsException(String.format(
                    "Trying to seek past the last element. (pos=%s, size=%s)",
                    pos, size()));
        }
        puzzleIterator = puzzles.listIterator(pos);
    }

    /**
     * Sets the underlying list of puzzle and resets the iterator to iterate over the new list.
     *
     * @param puzzleList List to be used.
     */
    public void setPuzzles(List<PuzzleRecord> puzzleList) {
        puzzles = puzzleList;
        puzzleIterator = puzzles.listIterator();
    }

    /**
     * Gets total puzzles in the underlying list.
     * @return Total puzzles in the underlying list.
     */
    @Override
    public int size() {
        return puzzles.size();
    }

    /**
     * Serializes the provider object to JSON.
     *
     * @return JSON representation of the provider object.
     */
    public String toJson() {
        return gson.toJson(puzzles, puzzleListType);
    }

    /**
     * Sets the underlying list of puzzle and resets the iterator to iterate over the new list.
     * The new list is specified as a JSON string of an array of puzzles.
     *
     * @param json String of a JSON array of puzzles to be used.
     */
    public void setPuzzles(String json) {
        // The cast is unchecked; Gson returns null for empty input, and setPuzzles then fails when
        // building the iterator.
        setPuzzles((List<PuzzleRecord>) gson.fromJson(json, puzzleListType));
    }
}
