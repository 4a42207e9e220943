/*
 * Checks two puzzle providers over the same three puzzles, ids 1 to 3. The counted one keeps a
 * solve count per id and serves the puzzle solved least often. The file one keeps its counters and
 * a version through save and fromJson.
 */
package com.solvalin.ruletafree.control.puzzle;

import static org.junit.Assert.*;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PuzzleProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built anew for each provider, so no two providers share Puzzle objects.
     */
    private static ListPuzzleProvider puzzles() {
        return new ListPuzzleProvider(Arrays.asList(
                new Puzzle("es", 1, 10, true, "cat", "sub", "pista", "UNO", 1, "yo", ""),
                new Puzzle("es", 2, 20, true, "cat", "sub", "pista", "DOS", 2, "yo", ""),
                new Puzzle("es", 3, 30, false, "cat", "sub", "pista", "TRES", 3, "yo", "")));
    }

    @Test
    public void countedProviderServesTheLeastSolvedPuzzle() {
        CountedPuzzleProvider provider = new CountedPuzzleProvider(puzzles());
        // next does not count by itself: the same puzzle comes back until incCounter is called for
        // it.
        assertEquals(1, provider.next().getId());
        assertEquals(1, provider.next().getId());
        // incCounter returns the id's new count.
        assertEquals(1, provider.incCounter(1));
        assertEquals(2, provider.next().getId());
        assertEquals(1, provider.incCounter(2));
        assertEquals(2, provider.incCounter(2));
        // An unknown id changes nothing and gives 0.
        assertEquals(0, provider.incCounter(99));
        // With counts of 1, 2 and 0, id 3 is served even though its flag is false.
        assertEquals(3, provider.next().getId());
        // puzzlesSolved counts the puzzles with a count above zero, not the sum of the counts,
        // which is 3.
        assertEquals(2, provider.puzzlesSolved());
    }

    @Test
    public void fileProviderIsSavedAndReadBack() {
        FilePuzzleProvider saved = new FilePuzzleProvider(puzzles());
        saved.incCounter(1);
        saved.incCounter(3);
        saved.incCounter(3);
        saved.setVersion(1234567890L);
        FileHandle file = new FileHandle(new File(tmp.getRoot(), "es.json"));
        saved.save(file);

        FilePuzzleProvider read = FilePuzzleProvider.fromJson(file);
        assertEquals(1234567890L, read.getVersion());
        assertEquals(3, read.size());
        assertEquals(1, read.getCounter(1));
        assertEquals(0, read.getCounter(2));
        assertEquals(2, read.getCounter(3));
        Puzzle next = read.next();
        // Counts of 1, 0 and 2 make id 2 the least solved; toString joins the eleven constructor
        // values with ':' in order, and the empty last one gives the trailing colon.
        assertEquals("es:2:20:true:cat:sub:pista:DOS:2:yo:", next.toString());
    }
}
