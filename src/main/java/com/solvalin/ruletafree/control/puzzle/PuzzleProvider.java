package com.solvalin.ruletafree.control.puzzle;

/**
 * Interface to be implemented by classes that allow accessing a puzzle collection in an
 * efficient way.
 */
public interface PuzzleProvider {

    /**
     * Checks whether there are more puzzles in the collections.
     *
     * @return {@code true} if there are more puzzles to fetch and {@code false} if not.
     * @see #next()
     * @see #seek(int)
     */
    boolean hasNext();

    /**
     * Returns the next puzzle in the collection.
     *
     * @return Next puzzle in the underlying list.
     * @see #hasNext()
     * @see #seek(int)
     */
    Puzzle next();

    /**
     * Sets the iterator to the desired position.
     *
     * @param pos The position to go to next, with 0 being the first element.
     * @throws IllegalArgumentException {@code pos} is less than 0.
     * @throws IndexOutOfBoundsException {@code pos} represents a position beyond the last element
     * @see #hasNext()
     * @see #next()
     */
    void seek(int pos);

    /**
     * Gets total puzzles in the underlying list.
     * @return Total puzzles in the underlying list.
     */
    int size();
}
