package com.solvalin.ruletafree.control.puzzle;

import com.badlogic.gdx.files.FileHandle;
import com.google.gson.GsonBuilder;

import utils.AesCipher;

import java.io.UnsupportedEncodingException;

/**
 * Uses encryption/decryption to save/load puzzle providers to file.
 * An {@code EncryptedFilePuzzleProvider} is a puzzle container that supports iterating
 * over their content and has a counter associated for each puzzle. It also
 * provides means to save/load it to file.
 */
public class EncryptedFilePuzzleProvider extends FilePuzzleProvider {

    public EncryptedFilePuzzleProvider(){
        super();
    }

    public EncryptedFilePuzzleProvider(ListPuzzleProvider puzzleProvider) {
        super(puzzleProvider);
    }

    /**
     * Instantiates a new {@code EncryptedFilePuzzleProvider} object with parameters read from {@code file}.
     *
     * @param file File to read.
     * @return New instance with the puzzle list and version saved in {@code file}.
     */
    public static EncryptedFilePuzzleProvider fromJson(FileHandle file) {
        // The file holds the text written by save, so it is decrypted before being parsed as JSON.
        return EncryptedFilePuzzleProvider.fromJson(AesCipher.decrypt(file.readString()));
    }


    /**
     * Serializes the provider object to file.
     *
     * @param file File to be saved in.
     */
    @Override
    public void save(FileHandle file) {
        try {
            // The false flag overwrites the file rather than appending; the checked encoding
            // exception is rethrown unchecked so save keeps the parent's signature.
            file.writeString(AesCipher.encrypt(toJson()), false);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Instantiates a new {@code EncryptedFilePuzzleProvider} object with the parameters specified in
     * the provided JSON string.
     *
     * @param json String with a JSON representation of a new {@code EncryptedFilePuzzleProvider} object.
     * @return New instance created from the provided {@code json} string.
     */
    public static EncryptedFilePuzzleProvider fromJson(String json) {
        // This Gson has no adapter registered, so fields are mapped by reflection rather than
        // through the layout toJson writes.
        return new GsonBuilder().create().fromJson(json, EncryptedFilePuzzleProvider.class);
    }

}
