/*
 * Letter sets built from a vowel string, a consonant string and optional variant groups, each
 * group's first character standing for the whole group. A static registry maps keys to instances,
 * and allLetters merges every registered alphabet. Queries either check the two strings directly
 * or, when resolving variants, find the first group containing a character and judge it by that
 * group's head.
 */
package utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Letters of an alphabet, with variant groups whose first character is the main letter.
 */
public class Alphabet {
	/**
	 * HashMap.put replaces the value under an equal key, so only the last Alphabet put under each
	 * distinct key remains.
	 */
	public static final HashMap<String, Alphabet> alphabets;

	static {
		alphabets = new HashMap<String, Alphabet>();
		alphabets.put("", new Alphabet("", "BCDFGHJKLMNPQRSTVWXYZ", ""));
		alphabets.put("", new Alphabet("", "BCDFGHJKLMNPQRSTVWXYZ", "", new String[]{"", "", ""}));
		alphabets.put("", new Alphabet("", "BCDFGHJKLMNPQRSTVWXYZ", ""));
		alphabets.put("", new Alphabet("", "BCDFGHJKLMNPQRSTVWXYZ", ""
				, new String[]{"", "", "", "",
		"", ""}));
		alphabets.put("", new Alphabet("", "BCDFGHJKLMNPQRSTVWXYZ", "",
				new String[]{""}));
		alphabets.put("", new Alphabet("", "BCDFGHJKLMN\u00d1PQRSTVWXYZ", "",
				new String[]{"", "", "", "", ""}));
		alphabets.put("", new Alphabet("",
				"\u0411\u0412\u0413\u0414\u0416\u0419\u041a\u041b\u041c\u041d\u041f\u0420\u0421\u0422\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042c\u042d", ""));
		alphabets.put("..", new Alphabet("..", "", "1234567890"));
	}
	private final String consonants;
	private final String vowels;
	private final String[] variants;

	/**
	 * @return all distinct letters of every alphabet, including variants, sorted
	 */
	public static String allLetters() {
		ArrayList<Character> allLetters = new ArrayList<Character>();
		for (Alphabet alphabet : alphabets.values()) {
			char[] chars;
			// Unsorted but with variants; the contains check drops characters shared between
			// alphabets, and the merged list is then sorted by UTF-16 code value.
			chars = alphabet.buildLetters(false, true).toCharArray();
			for (Character aChar : chars) {
				if (!allLetters.contains(aChar)) {
					allLetters.add(aChar);
				}
			}
		}

		Collections.sort(allLetters, new Comparator<Character>() {
			public int compare(Character s1, Character s2) {
				return s1.compareTo(s2);
			}
		});

		final StringBuilder builder = new StringBuilder();
		for (Character character : allLetters) {
			builder.append(character);
		}

		return builder.toString();
	}

	/**
	 * The variants array is kept by reference, so getVariants hands out this same array.
	 */
	public Alphabet(String language, String vowels, String consonants, String[] variants) {
		this.vowels = vowels;
		this.consonants = consonants;
		this.variants = variants;
	}

	public Alphabet(String language, String vowels, String consonants) {
		this.vowels = vowels;
		this.consonants = consonants;
		//empty variants.
		this.variants = new String[0];
	}

	/**
	 * Characters found directly in either string come back unchanged; otherwise the first group
	 * containing the character maps it to that group's head, e.g. with group "eé" an input é
	 * becomes e, and a character in no group yields null.
	 */
	private Character normalize(Character letter) {
		if (!this.isVowelOrVariant(letter, false) && !this.isConsonantOrVariant(letter, false)) {//localize the letter... only if we need to
			boolean foundMatch = false;
			for (String variantString : this.variants) {
				// A group only matches when it contains the letter, so charAt(0) always has a
				// character to read.
				if (-1 != variantString.indexOf(letter)) {
					//remap it to the first variant to get the main letter
					letter = variantString.charAt(0);
					foundMatch = true;
					break;
				}
			}

			if (!foundMatch) {
				letter = null;
			}
		}

		return letter;
	}

	/**
	 * If either side normalizes to null the result is false, even for two identical characters
	 * unknown to this alphabet.
	 */
	public boolean sameLetter(Character letter1, Character letter2) {
		letter1 = normalize(letter1);
		letter2 = normalize(letter2);

		boolean result = false;
		if (null != letter1 && null != letter2) {
			result = letter1.equals(letter2);
		}
		return result;
	}

	public String getLetters() {
		return buildLetters(false, false);
	}

	/**
	 *
	 * @param sorted whether to sort the letters
	 * @param includeVariants whether to include the variants of the letters
	 * @return all or some letters in the alphabet
	 */
	public String buildLetters(boolean sorted, boolean includeVariants) {
		//all letters as single string.
		String letterString = consonants + vowels;
		// Groups are appended whole in array order, so heads already present in the base strings
		// appear twice; nothing is deduplicated here, unlike allLetters.
		if (includeVariants) {
			StringBuilder variantBuilder = new StringBuilder(letterString);
			for (String variantString : variants) {
				variantBuilder.append(variantString);
			}
			letterString = variantBuilder.toString();
		}

		if (sorted) {
			//all letters sorted.
			ArrayList<Character> allLetters = new ArrayList<Character>();

			for (char value : letterString.toCharArray()) {
				allLetters.add(Character.valueOf(value));
			}

			Collections.sort(allLetters, new Comparator<Character>() {
				public int compare(Character s1, Character s2) {
					return s1.compareTo(s2);
				}
			});

			final StringBuilder builder = new StringBuilder();
			for (Character character : allLetters) {
				builder.append(character);
			}

			letterString = builder.toString();
		}
		return letterString;
	}

	/**
	 * Groups are searched in array order and the first containing the letter wins; an empty result
	 * means no group holds it.
	 */
	public String getVariantsOf(Character letter) {
		for (String variantString : this.variants) {
			if (-1 != variantString.indexOf(letter)) {
				return variantString;
			}
		}
		return "";
	}

	public String[] getVariants() {
		return variants;
	}

	public boolean isLetter(Character letter) {
		if (this.isVowel(letter)) {
			return true;
		}

		if (this.isConsonant(letter)) {
			return true;
		}

		return false;
	}

	public boolean isVowel(Character letter) {
		//1 first quick resolution.
		return isVowelOrVariant(letter, true);
	}

	/**
	 * Without resolveVariant only the vowel string is checked; with it, a letter also counts when
	 * the first group containing it has a vowel as head, e.g. é in group "eé" counts if e is a
	 * vowel.
	 */
	public boolean isVowelOrVariant(Character letter, boolean resolveVariant) {
		boolean vowel = false;

		if (-1 != vowels.indexOf(letter)) {
			vowel = true;
		} else if (resolveVariant) {
			//2 more complicated resolution.
			char[] variantsChars = getVariantsOf(letter).toCharArray();
			if (0 < variantsChars.length) {
				char localEquivalent = variantsChars[0];
				if (-1 != vowels.indexOf(localEquivalent)) {
					for (char letterChar : variantsChars) {
						if (letterChar == letter) {
							vowel = true;
							break;
						}
					}
				}
			}
		}

		return vowel;
	}

	public boolean isConsonant(Character letter) {
		//1 first quick resolution.
		return isConsonantOrVariant(letter, true);
	}

	/**
	 * Same rule tested against the consonant string, so a letter whose first containing group is
	 * headed by a vowel is a consonant only if it appears in the consonant string itself.
	 */
	public boolean isConsonantOrVariant(Character letter, boolean resolveVariant) {
		boolean consonant = false;

		if (-1 != consonants.indexOf(letter)) {
			consonant = true;
		} else if (resolveVariant) {
			//2 more complicated resolution.
			char[] variantsChars = getVariantsOf(letter).toCharArray();
			if (0 < variantsChars.length) {
				char localEquivalent = variantsChars[0];
				if (-1 != consonants.indexOf(localEquivalent)) {
					for (char letterChar : variantsChars) {
						if (letterChar == letter) {
							consonant = true;
							break;
						}
					}
				}
			}
		}

		return consonant;
	}
}
