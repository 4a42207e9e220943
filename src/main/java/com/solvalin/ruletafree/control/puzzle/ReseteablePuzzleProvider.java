package com.solvalin.ruletafree.control.puzzle;

/**
 * Interface to be implemented by classes that allow accessing a puzzle collection in an
 * efficient way. Also has the ability to re-set the iterator.
 */
public interface ReseteablePuzzleProvider extends PuzzleProvider {

    /**
     * Resets the iterator to the beginning of the collection.
     */
    void reset();
}
