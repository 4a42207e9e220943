/*
 * Extends the counted puzzle list with a version stamp and reading and writing to a libGDX file
 * handle. Each constructor stamps the version with the current time in seconds. toJson registers
 * the inner adapter, which writes the version and then each record as a counter plus a nested
 * puzzle object. save writes that text to the file. fromJson reads text, either given directly or
 * read from a file, back into a new provider using a Gson instance built with default settings.
 */
package com.solvalin.ruletafree.control.puzzle;

import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A puzzle container that supports iterating over their content and has a counter
 * associated for each puzzle. It also provides means to save/load it to file.
 */
public class FilePuzzleProvider extends CountedPuzzleProvider {

    /**
     * Adapts a {@code FilePuzzleProvider} for serialization and de serialization with gson.
     */
    class FilePuzzleProviderGsonAdapter extends TypeAdapter<FilePuzzleProvider> {

        /**
         * Produces {"version": n, "puzzles": [{"counter": c, "puzzle": {...}}, ...]}, and each
         * puzzle's eleven fields are written under the names that read looks for. Records are
         * taken from the copy returned by getPuzzles(), so writing never touches the live list or
         * its iterator.
         */
        @Override
        public void write(JsonWriter jw, FilePuzzleProvider fpp) throws IOException {
            jw.beginObject();
            jw.name("version");
            jw.value(fpp.getVersion());
            jw.name("puzzles");
            jw.beginArray();
            for (PuzzleRecord puzzleRecord : getPuzzles()) {
                jw.beginObject();
                jw.name("counter");
                jw.value(puzzleRecord.counter);
                jw.name("puzzle");
                jw.beginObject();
                jw.name("lang");
                jw.value(puzzleRecord.puzzle.getLang());
                jw.name("id");
                jw.value(puzzleRecord.puzzle.getId());
                jw.name("created");
                jw.value(puzzleRecord.puzzle.getCreated());
                jw.name("enabled");
                jw.value(puzzleRecord.puzzle.getEnabled());
                jw.name("category");
                jw.value(puzzleRecord.puzzle.getCategory());
                jw.name("subcategory");
                jw.value(puzzleRecord.puzzle.getSubcategory());
                jw.name("hint");
                jw.value(puzzleRecord.puzzle.getHint());
                jw.name("puzzle");
                jw.value(puzzleRecord.puzzle.getPuzzle());
                jw.name("level");
                jw.value(puzzleRecord.puzzle.getLevel());
                jw.name("author");
                jw.value(puzzleRecord.puzzle.getAuthor());
                jw.name("comment");
                jw.value(puzzleRecord.puzzle.getComment());
                jw.endObject();
                jw.endObject();
            }
            jw.endArray();
            jw.endObject();
        }

        /**
         * The fresh provider already has a version stamped from the clock, so a stream without a
         * "version" key keeps that time rather than zero.
         */
        @Override
        public FilePuzzleProvider read(JsonReader jr) throws IOException {
            FilePuzzleProvider fpp = new FilePuzzleProvider();

            jr.beginObject();
            while (jr.hasNext()) {
                List<PuzzleRecord> puzzleList = new ArrayList<>();
                String name = jr.nextName();
                if (name.equals("version")) {
                    // Read as a long to match the field, since seconds-since-epoch values are kept
                    // in a long.
                    fpp.setVersion(jr.nextLong());
                } else if (name.equals("puzzles")) {
                    jr.beginArray();
                    while (jr.hasNext()) {
                        // If a record has no "puzzle" key, buildArg stays null and the record is
                        // added with a null puzzle, and counter stays 0 when "counter" is absent.
                        Puzzle buildArg = null;
                        int counter = 0;
                        jr.beginObject();
                        while (jr.hasNext()) {
                            String key = jr.nextName();
                            if (key.equals("counter")) {
                                counter = jr.nextInt();
                            } else if (key.equals("puzzle")) {
                                jr.beginObject();
                                // Defaults apply to any key missing from the stream: empty
                                // strings, zero numbers and enabled false. For example, {"id": 7}
                                // yields a puzzle with id 7, empty lang and category, and level 0.
                                String lang = "", category = "", subcategory = "", hint = "", puzzle = "", author = "", comment = "";
                                int id = 0, created = 0, level = 0;
                                boolean enabled = false;
                                while (jr.hasNext()) {
                                    switch (jr.nextName()) {
                                        case "lang":
                                            lang = jr.nextString();
                                            break;
                                        case "id":
                                            id = jr.nextInt();
                                            break;
                                        case "created":
                                            created = jr.nextInt();
                                            break;
                                        case "enabled":
                                            enabled = jr.nextBoolean();
                                            break;
                                        case "category":
                                            category = jr.nextString();
                                            break;
                                        case "subcategory":
                                            subcategory = jr.nextString();
                                            break;
                                        case "hint":
                                            hint = jr.nextString();
                                            break;
                                        case "puzzle":
                                            puzzle = jr.nextString();
                                            break;
                                        case "level":
                                            level = jr.nextInt();
                                            break;
                                        case "author":
                                            author = jr.nextString();
                                            break;
                                        case "comment":
                                            comment = jr.nextString();
                                            break;
                                    }
                                }
                                jr.endObject();
                                // The Puzzle constructor derives its hash from lang, category,
                                // subcategory and id, so these four read values decide equality
                                // between loaded puzzles.
                                buildArg = new Puzzle(lang, id, created, enabled, category, subcategory, hint, puzzle,
                                        level, author, comment);
                            }
                        }
                        // Closing the record object here, after its keys are consumed, keeps the
                        // reader positioned for the next array element.
                        jr.endObject();
                        puzzleList.add(new PuzzleRecord(buildArg, counter));
                    }
                    jr.endArray();
                }
                fpp.setPuzzles(puzzleList);
            }
            jr.endObject();
            return fpp;
        }
    }

    /**
     * Holds whole seconds, not milliseconds. For example, a clock reading of 1234567 ms becomes
     * 1234.
     */
    protected long version;    // unix timestamp.

    public FilePuzzleProvider() {
        super();
        setVersion(System.currentTimeMillis() / 1000);
    }

    public FilePuzzleProvider(ListPuzzleProvider puzzleProvider) {
        // The parent constructor resets the given list provider, then copies every puzzle it
        // yields with counter 0, so its iteration position changes as a side effect.
        super(puzzleProvider);
        setVersion(System.currentTimeMillis() / 1000);
    }

    /**
     * Instantiates a new {@code FilePuzzleProvider} object with the parameters specified in the
     * provided JSON string.
     *
     * @param json String with a JSON representation of a new {@code FilePuzzleProvider} object.
     * @return New instance created from the provided {@code json} string.
     */
    public static FilePuzzleProvider fromJson(String json) {
        // The builder registers no type adapter, so Gson maps the JSON onto this class's fields by
        // reflection.
        return new GsonBuilder().create().fromJson(json, FilePuzzleProvider.class);
    }

    /**
     * Instantiates a new {@code FilePuzzleProvider} object with parameters read from {@code file}.
     *
     * @param file File to read.
     * @return New instance with the puzzle list and version saved in {@code file}.
     */
    public static FilePuzzleProvider fromJson(FileHandle file) {
        // Reads the entire file into one string before parsing.
        return FilePuzzleProvider.fromJson(file.readString());
    }

    /**
     * Gets the version of the puzzle provider.
     *
     * @return Puzzle provider version.
     */
    public long getVersion() {
        return version;
    }

    /**
     * Sets file version.
     *
     * @param version File version.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Serializes the provider object to file.
     *
     * @param file File to be saved in.
     */
    public void save(FileHandle file) {
        // The false flag overwrites the file instead of appending to it.
        file.writeString(toJson(), false);
    }


    /**
     * Serializes the provider object to JSON.
     *
     * @return JSON representation of the provider object.
     */
    @Override
    public String toJson() {
        // Overrides the parent's toJson, which serialized only the record list, so that the
        // version is included too. A new Gson is built on each call with the inner adapter and
        // pretty printing.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(FilePuzzleProvider.class, new FilePuzzleProviderGsonAdapter())
                .setPrettyPrinting()
                .create();
        // Passing FilePuzzleProvider.class explicitly selects the registered adapter, so a
        // subclass instance such as EncryptedFilePuzzleProvider is written in the same shape.
        return gson.toJson(this, FilePuzzleProvider.class);
    }
}
