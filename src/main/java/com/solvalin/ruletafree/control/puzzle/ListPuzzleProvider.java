package com.solvalin.ruletafree.control.puzzle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * A puzzle container that supports iterating over their content.
 */
public class ListPuzzleProvider implements ReseteablePuzzleProvider{

    protected Gson gson = new Gson();
    /**
     * The TypeToken keeps the element type, so Gson reads Puzzle objects rather than generic maps.
     */
    private Type puzzleListType = new TypeToken<List<Puzzle>>() {}.getType();
    private List<Puzzle> puzzles;
    private ListIterator<Puzzle> puzzleIterator;

    /**
     * Initializes new empty puzzle provider.
     */
    public ListPuzzleProvider () {
        // The iterator stays null until reset or setPuzzles is called, so hasNext and next need
        // one of those first.
        puzzles = new ArrayList<>();
    }

    /**
     * Initializes new puzzle provider with a list of puzzles
     *
     * @param puzzleList List to be used to initialize the underlying iterator.
     */
    public ListPuzzleProvider(List<Puzzle> puzzleList) {
        // The list is kept by reference, not copied.
        setPuzzles(puzzleList);
    }

    /**
     * Creates a shallow copy of the provided {@code ListPuzzleProvider} object.
     *
     * @param lpp Object to be copied.
     */
    public ListPuzzleProvider(ListPuzzleProvider lpp) {
        // Only the list is copied; the Puzzle objects are shared.
        setPuzzles(lpp.getPuzzles());
    }

    /**
     * Returns a copy of the list of puzzles.
     *
     * @return List of puzzles.
     */
    public List<Puzzle> getPuzzles() {
        return new ArrayList<>(puzzles);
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
        return puzzleIterator.hasNext();
    }

    /**
     * Returns the next puzzle in the collection.
     *
     * @return Next puzzle in the underlying list.
     * @see #hasNext()
     * @see #seek(int)
     */
    @Override
    public Puzzle next() {
        // Past the end this throws NoSuchElementException, per the ListIterator contract; check
        // hasNext first.
        return puzzleIterator.next();
    }

    /**
     * Resets the iterator to the beginning of the collection without changing the underlying list.
     */
    @Override
    public void reset() {
        // Only the iterator is rebuilt; the list and its contents are untouched.
        puzzleIterator = puzzles.listIterator();
    }

    /**
     * Sets the iterator to the desired position.
     *
     * @param pos The position to go to next, with 0 being the first element.
     * @throws IllegalArgumentException  {@code pos} is less than 0.
     * @throws IndexOutOfBoundsException {@code pos} represents a position beyond the last element
     */
    @Override
    public void seek(int pos) {
        if (pos < 0) {
            throw new IllegalArgumentException("index must be a positive number greater or equal to 0. pos=" + pos);
        }
        // Valid positions are 0 to size() - 1, so on an empty list every seek throws.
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
    public void setPuzzles(List<Puzzle> puzzleList) {
        puzzles = puzzleList;
        reset();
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
        // The cast is unchecked; Gson returns null for empty input, and reset then fails on the
        // null list.
        setPuzzles((List<Puzzle>) gson.fromJson(json, puzzleListType));
    }
}
