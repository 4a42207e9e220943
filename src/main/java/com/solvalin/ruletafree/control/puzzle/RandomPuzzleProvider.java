package com.solvalin.ruletafree.control.puzzle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Provides puzzles in random order from other provider.
 */
public class RandomPuzzleProvider extends ListPuzzleProvider {

    /**
     * Constructor for the provider.
     *
     * @param sourceProvider Puzzle provider to be used as a source to pick puzzles.
     * @param puzzlesToPick The amount of puzzles to be randomly chosen.
     * @see ListPuzzleProvider
     */
    public RandomPuzzleProvider (PuzzleProvider sourceProvider, int puzzlesToPick) {
        setPuzzles(genRandomPuzzles(sourceProvider, puzzlesToPick));
    }

    // Generate a list of puzzles randomly.
    private List<Puzzle> genRandomPuzzles(PuzzleProvider sourceProvider, int puzzleCount) {
        // Asking for exactly size() puzzles is allowed and returns every puzzle in random order.
        if(sourceProvider.size() < puzzleCount) {
            throw new IllegalArgumentException(String.format(
                    "Not enough puzzles in sourceProvider (%d) to provide %d random puzzles",
                    sourceProvider.size(), puzzleCount
            ));
        }

        Random rand = new Random();
        List<Puzzle> pList = new ArrayList<>();
        Set<Integer>  pickedIndices = new HashSet<>();

        // Draws indices until puzzleCount distinct ones are found; duplicates are redrawn, so
        // draws grow as puzzleCount nears size(). A count of 0 or less returns an empty list.
        while(pList.size() < puzzleCount) {
            int index = rand.nextInt(sourceProvider.size());
            boolean contained = false;
            for(Integer m : pickedIndices) {
                if(m == index) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                pickedIndices.add(index);
                // Each pick moves the source's own iterator, so its position changes after this
                // call.
                sourceProvider.seek(index);
                pList.add(sourceProvider.next());
            }
        }
        return pList;
    }
}
