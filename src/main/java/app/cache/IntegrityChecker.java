/*
 * Keeps a JSON manifest, .integrity.json in the root directory, that maps relative file paths to
 * file hashes. It deletes files under the root that are unrecorded or whose hash has changed. The
 * constructor loads an existing manifest into entries. record hashes one file or every file
 * beneath a directory and saves the manifest. prune deletes mismatching files and drops entries
 * whose files are gone, but it does not save, so save must be called to persist its changes.
 */
package app.cache;

import com.badlogic.gdx.files.FileHandle;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import fileutil.FileUtil;
import com.google.gson.stream.JsonReader;
import utils.AesCipher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a manifest of the files under a root directory and removes files that are not recorded or have changed.
 */
public class IntegrityChecker {
    /**
     * Maps a path relative to rootDir to the value AesCipher.hashFile returned when the
     * file was recorded. Only files become keys, never directories.
     */
    private final Map<String, String> entries = new ConcurrentHashMap<>();
    private final FileHandle rootDir, manifestFile;

    public IntegrityChecker(FileHandle rootDir) {
        this.rootDir = rootDir;
        this.manifestFile = rootDir.child(".integrity.json");
        if (manifestFile.exists()) {
            // fromJson fills this instance's entries through the inner adapter; a missing manifest
            // leaves entries empty.
            fromJson(manifestFile.readString("UTF-8"));
        }
    }

    /**
     * Recursive calls pass false, so one record call writes the manifest once, after the whole
     * tree is hashed.
     */
    private void recordEntries(FileHandle file, boolean writeToManifest) throws IOException {
        if (!file.exists()) {
            throw new IOException("File doesn't exists");
        }
        if (file.isDirectory()) {
            for (FileHandle child : file.list()) {
                recordEntries(child, false);
            }
        } else {
            // An existing key is overwritten with the current hash.
            entries.put(relativePath(file), AesCipher.hashFile(file));
        }
        if (writeToManifest) {
            save();
        }
    }

    private String relativePath(FileHandle file) {
        return FileUtil.relativePath(file.file(), rootDir.file());
    }

    public void record(FileHandle file) throws IOException {
        recordEntries(file, true);
    }

    public void prune() throws IOException {
        // Each file is kept only if it is recorded and still hashes to its recorded value.
        for (File pluginFileDir : FileUtil.listFiles(rootDir.file(), false, true)) {
            FileHandle file = new FileHandle(pluginFileDir);
            if (!file.name().equals(manifestFile.name())) {
                // contains is checked first, so isUnchanged only looks up recorded paths and never
                // compares against a missing hash.
                if (!contains(file) || !isUnchanged(file)) {
                    remove(file);
                }
            }
        }

        // Drop the entries whose files no longer exist
        List<FileHandle> pendingRemovalFiles = new ArrayList<>();
        for (String path : entries.keySet()) {
            FileHandle file = rootDir.child(path);
            if (!file.exists()) {
                pendingRemovalFiles.add(file);
            }
        }
        for (FileHandle file : pendingRemovalFiles) {
            // The file does not exist, so remove only drops its entry.
            remove(file);
        }
    }

    public void save() {
        manifestFile.writeString(toJson(), false, "UTF-8");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IntegrityChecker) {
            IntegrityChecker r = (IntegrityChecker) o;
            // Two checkers are equal when their path-to-hash maps match, whatever their root
            // directories.
            return entries.equals(r.entries);
        }
        return false;
    }

    boolean contains(FileHandle file) {
        return entries.containsKey(relativePath(file));
    }

    public IntegrityChecker fromJson(String json) {
        return new GsonBuilder().registerTypeAdapter(IntegrityChecker.class, new ManifestAdapter())
                .create().fromJson(json, IntegrityChecker.class);
    }

    boolean isUnchanged(FileHandle file) throws IOException {
        String object = entries.get(relativePath(file));
        // Rehashes the file on every call and returns false for a missing file or a directory.
        return file.exists() && !file.isDirectory() && object.equals(AesCipher.hashFile(file));
    }

    /**
     * Only the entry for this exact path is dropped. Entries for files beneath a deleted directory
     * stay until a later prune finds their files missing.
     */
    public void remove(FileHandle file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                file.deleteDirectory();
            } else {
                file.delete();
            }
        }
        if (contains(file)) {
            entries.remove(relativePath(file));
        }
    }

    public String toJson() {
        return new GsonBuilder().registerTypeAdapter(IntegrityChecker.class, new ManifestAdapter())
                .create().toJson(this, IntegrityChecker.class);
    }

    /**
     * Reads a flat object of string values into entries, adding to any existing entries rather
     * than replacing them.
     */
    private class ManifestAdapter extends TypeAdapter<IntegrityChecker> {
        @Override
        public IntegrityChecker read(JsonReader jsonReader) {
            try {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    String value = jsonReader.nextString();
                    entries.put(key, value);
                }
                jsonReader.endObject();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return IntegrityChecker.this;
        }

        @Override
        public void write(JsonWriter jsonWriter, IntegrityChecker r) {
            try {
                jsonWriter.beginObject();
                // Writes this checker's entries; the r argument is not read.
                for (Map.Entry<String, String> entry : entries.entrySet()) {
                    jsonWriter.name(entry.getKey()).value(entry.getValue());
                }
                jsonWriter.endObject();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
