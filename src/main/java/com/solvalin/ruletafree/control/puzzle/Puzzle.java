package com.solvalin.ruletafree.control.puzzle;

import utils.AesCipher;

import java.util.Locale;

public class Puzzle {
    private String lang;
    private int id;
    private int created;
    private boolean enabled;
    private String category;
    private String subcategory;
    private String hint;
    private String puzzle;
    private int level;
    private String author;
    private String comment;

    /**
     * Identity of a puzzle: equals and compareTo look only at this value, so two puzzles differing
     * only in text, hint, level or the rest are equal.
     */
    private String hash;

    /**
     * Creates a new {@code Puzzle} object.
     *
     * @param lang Language identifier.
     * @param id Puzzle ID.
     * @param created Creation time.
     * @param enabled Whether the puzzle is enabled.
     * @param category General category for the puzzle.
     * @param subcategory Specific category for the puzzle.
     * @param hint Hint for the puzzle.
     * @param puzzle Puzzle text.
     * @param level Puzzle level.
     * @param author Puzzle's author.
     * @param comment Puzzle's comment.
     */
    public Puzzle(String lang, int id, int created, boolean enabled, String category, String subcategory, String hint, String puzzle, int level, String author, String comment) {
        setAll(lang, id, created, enabled, category, subcategory, hint, puzzle, level, author, comment);
    }

    private void setAll(String lang, int id, int created, boolean enabled, String category, String subcategory, String hint, String puzzle, int level, String author, String comment) {
        this.lang = lang;
        this.id = id;
        this.created = created;
        this.enabled = enabled;
        this.category = category;
        this.subcategory = subcategory;
        this.hint = hint;
        this.puzzle = puzzle;
        this.level = level;
        this.author = author;
        this.comment = comment;
        // Built from lang, category, subcategory and id joined with no separator; for example
        // "es", "A", "B" and 7 give "esAB7". Because nothing separates the parts, category "AB"
        // with subcategory "" gives the same input as "A" with "B".
        this.hash = AesCipher.hashText(lang+category+subcategory+id);
    }

    /**
     * Compares {@code this} object puzzle with a target object puzzle by their hash.
     *
     * @param targetPuzzle Object to be compared.
     * @return the value {@code 0} if this object puzzle is equal to the argument puzzle;
     * a value less than {@code 0} if this object puzzle is lexicographically less than
     * the target puzzle;
     * a value greater than {@code 0} if this object puzzle is lexicographically greater than the target puzzle.
     */
    public int compareTo(Puzzle targetPuzzle) {
        // Order follows String.compareTo on the hashes, so it is lexicographic by UTF-16 code
        // unit.
        return this.hash.compareTo(targetPuzzle.hash);
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj The reference object with which to compare.
     * @return {@code true} if this object is the same as the obj argument and {@code false} otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Puzzle) {
            Puzzle pobj = (Puzzle)obj;
            return this.hash.equals(pobj.hash);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.hash.hashCode();
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getComment() {
        return comment;
    }

    public int getCreated() {
        return created;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getHash() {
        return hash;
    }

    public String getHint() {
        return hint;
    }

    public int getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public int getLevel() {
        return level;
    }

    public String getPuzzle() {
        return puzzle;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Generates a value representation of this Puzzle object.
     *
     * @return String with the value of the puzzle.
     */
    @Override
    public String toString() {
        // Fields are joined with ':' and not escaped, so a value containing ':' cannot be split
        // back; numbers use the default locale.
        return String.format(
                Locale.getDefault(),
                "%s:%d:%d:%b:%s:%s:%s:%s:%d:%s:%s",
                lang, id, created, enabled, category, subcategory, hint, puzzle, level, author, comment
        );
    }
}
