/*
 * Hands out one language's Letter objects, each made on first request and cached per character.
 */
package words;

import java.util.HashMap;

import utils.Alphabet;

/**
 * The letters of one language's keyboard, one Letter object per character.
 */
public class WordData {
    public final String language;
    public final Alphabet letters;
    private final HashMap<Character, Letter> keys = new HashMap<>();

    public WordData(String language) {
        this.language = language;
        // Looked up by language in Alphabet.alphabets; getLetter calls isVowel on it.
        this.letters = Alphabet.alphabets.get(language);
    }

    public Letter getLetter(char letter) {
        // Asking twice for 'a' returns the same Letter, so a state set on it persists.
        return keys.computeIfAbsent(letter, c -> new Letter(c, letters.isVowel(c)));
    }
}
