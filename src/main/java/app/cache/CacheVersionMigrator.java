/*
 * Compares the version metadata cached through the asset loader with the one bundled in the asset
 * store and, when the version numbers differ, adapts the cached files before recording the new
 * version. The constructor reads both metadata files once. update then takes one of four paths. It
 * clears the whole storage when either version name ends in 'i'. It moves puzzle files when the
 * previous version is 4018. It clears storage for other versions below 4025. Otherwise it rebuilds
 * the classic puzzle files from the bundled ones while keeping the cached counters. Moves and
 * rebuilds go into a temp directory reserved under one transaction id and committed together, and
 * the bundled version.json is then copied over the cached one.
 */
package app.cache;

import com.badlogic.gdx.files.FileHandle;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.solvalin.ruletafree.control.puzzle.CountedPuzzleProvider;
import com.solvalin.ruletafree.control.puzzle.EncryptedFilePuzzleProvider;
import com.solvalin.ruletafree.control.puzzle.Puzzle;
import com.google.gson.stream.JsonReader;
import net.soltelix.libgdxutil.game.DirectedGame;
import workingfiles.TransactionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Migrates the cached files when the cached version differs from the installed one.
 */
public class CacheVersionMigrator {

    /**
     * Tag passed with every log message that update writes.
     */
    public static final String TAG = "a";
    /**
     * Assumed when no cached version.json exists; this number also selects the first case of the
     * switch in update.
     */
    public static final int DEFAULT_VERSION_NUMBER = 4018;
    public static final String DEFAULT_VERSION_NAME = "4.1.1.13";
    private final TransactionManager cacheManager;
    private final FileHandle prevVersionMetaFile;
    private final VersionMeta prevVersionMeta;
    private final FileHandle newVersionMetaFile;
    private final VersionMeta newVersionMeta;

    public CacheVersionMigrator(TransactionManager cacheManager) {
        this.cacheManager = cacheManager;
        // Both metadata files use the same path, resolved through the loader for the cached copy
        // and through the store for the bundled one, so copyAndCommit at the end overwrites
        // exactly the file read here.
        this.prevVersionMetaFile = cacheManager.getAssetLoader().resolve("@asset/version.json");

        // fromJson fills the fresh VersionMeta and returns it. With no cached file, version 4018
        // is assumed, so update takes the per-language puzzle move.
        this.prevVersionMeta = prevVersionMetaFile.exists() ? new VersionMeta().fromJson(prevVersionMetaFile.readString()) : new VersionMeta(DEFAULT_VERSION_NUMBER, DEFAULT_VERSION_NAME);

        this.newVersionMetaFile = cacheManager.getAssetStore().resolve("@asset/version.json");
        // The bundled file must exist; libGDX readString throws when it does not.
        this.newVersionMeta = new VersionMeta().fromJson(newVersionMetaFile.readString());
    }

    public void update() throws IOException {
        int prevVerNum;
        // Only version numbers are compared. Equal numbers skip every step, including the metadata
        // copy at the end.
        if ((prevVerNum = prevVersionMeta.getVersionNumber()) != newVersionMeta.getVersionNumber()) {
            DirectedGame.getLogger().log(TAG, String.format("Updating from version %s to version %s", prevVersionMeta.versionName, newVersionMeta.versionName));
            if (prevVersionMeta.isInstant() || newVersionMeta.isInstant()) {
                StringBuilder sb = new StringBuilder();
                if (prevVersionMeta.isInstant()) {
                    sb.append("Previous version ").append(prevVersionMeta.versionName).append(" was instant. ");
                }
                if (newVersionMeta.isInstant()) {
                    sb.append("New version ").append(newVersionMeta.versionName).append(" is instant. ");
                }
                sb.append("Discarding cached files.");
                DirectedGame.getLogger().log(TAG, sb.toString());
                // Clearing replaces any migration; control still reaches the metadata copy below.
                cacheManager.clearStorage();

            } else {
                final String oldPuzzleDirPath, newPuzzleDirPath;
                final FileHandle oldPuzzleDir, newPuzzleDir;
                final FileHandle tempDir;
                final long transactionId;
                // Only 4018 has its own case; every other previous number goes to default.
                switch (prevVerNum) {
                    // Move the puzzle files out of the per-language directory
                    case 4018: // 4.1.1.13
                        // For style s and language l, files in s/l/puzzles are moved to s/puzzles.
                        oldPuzzleDirPath = String.format("%s/%s/puzzles", DirectedGame.getStyle(), DirectedGame.getDeviceLanguage());
                        oldPuzzleDir = cacheManager.getRootDirectory().child(oldPuzzleDirPath);
                        if (oldPuzzleDir.exists()) {
                            newPuzzleDirPath = String.format("%s/puzzles", DirectedGame.getStyle());
                            newPuzzleDir = cacheManager.getRootDirectory().child(newPuzzleDirPath);
                            transactionId = cacheManager.newTransactionId();
                            // Files moved into the temp directory reach newPuzzleDir only when the
                            // transaction is committed.
                            tempDir = cacheManager.reserveTempDirectory(transactionId, newPuzzleDir);
                            for (FileHandle file : oldPuzzleDir.list()) {
                                // Only plain files are moved; subdirectories stay where they are.
                                if (!file.isDirectory()) {
                                    file.moveTo(tempDir);
                                }
                            }
                            cacheManager.commitTransaction(transactionId);
                            // Runs after the commit, so if the commit throws, the old directory is
                            // left in place.
                            oldPuzzleDir.delete();
                        }
                        break;

                    default:
                        // For example, a previous version of 4020 discards the cache, while 4025
                        // or higher rebuilds the puzzle files.
                        if (prevVerNum < 4025) {
                            DirectedGame.getLogger().log(TAG,
                                    String.format(Locale.getDefault(), "Discarding cache to delete cached puzzle files of version %d", prevVerNum)
                            );
                            cacheManager.clearStorage();
                        } else {
                            // Rebuild the cached puzzle files from the bundled ones, keeping the cached counters.
                            FileHandle classicPuzzlesDir = cacheManager.getRootDirectory().child("classic/puzzles");
                            if (classicPuzzlesDir.exists()) {
                                FileHandle[] puzzleFiles = classicPuzzlesDir.list("dat");
                                // No transaction is opened when there are no .dat files to
                                // rebuild.
                                if (puzzleFiles.length > 0) {
                                    transactionId = cacheManager.newTransactionId();
                                    tempDir = cacheManager.reserveTempDirectory(transactionId, classicPuzzlesDir);
                                    for (FileHandle puzzleFile : puzzleFiles) {
                                        // Each cached file is paired by file name with a bundled
                                        // file under @puzzles; a cached file without a bundled
                                        // match is not written to the temp directory.
                                        FileHandle originalAsset = cacheManager.getAssetStore().resolve(String.format("@puzzles/%s", puzzleFile.name()));
                                        if (originalAsset.exists()) {
                                            CountedPuzzleProvider provider = EncryptedFilePuzzleProvider.fromJson(puzzleFile);
                                            // The puzzle list and its order come from the bundled
                                            // file, while the counters come from the cached file
                                            // and are looked up by puzzle id.
                                            List<Puzzle> originals = EncryptedFilePuzzleProvider.fromJson(originalAsset).getPuzzlesWithoutCounters();

                                            List<CountedPuzzleProvider.PuzzleRecord> records = new ArrayList<>();
                                            for (Puzzle puzzle : originals) {
                                                records.add(new CountedPuzzleProvider.PuzzleRecord(puzzle, provider.getCounter(puzzle.getId())));
                                            }

                                            EncryptedFilePuzzleProvider merged = new EncryptedFilePuzzleProvider();
                                            merged.setPuzzles(records);

                                            // Written under the bundled file's name, which equals
                                            // the cached file's name, so the commit replaces it in
                                            // classic/puzzles.
                                            merged.save(tempDir.child(originalAsset.name()));
                                        }
                                    }
                                    // All rebuilt files are committed together under one
                                    // transaction id.
                                    cacheManager.commitTransaction(transactionId);
                                }
                            }
                        }
                }
            }
            // Runs after every migration path, so a later update with the same bundled version
            // finds equal numbers and does nothing.
            cacheManager.copyAndCommit(newVersionMetaFile, prevVersionMetaFile);
        }
    }

    /**
     * The version number drives every migration decision; the name is used only for logging and
     * the instant check.
     */
    public static class VersionMeta {
        private int versionNumber;
        private String versionName;

        public VersionMeta(int versionNumber, String versionName) {
            this.versionNumber = versionNumber;
            this.versionName = versionName;
        }

        public VersionMeta() {
        }

        /**
         * The adapter is an inner instance of this object and its read returns this object.
         * Parsing therefore fills the receiver's fields and returns the receiver rather than a new
         * object.
         */
        public VersionMeta fromJson(String json) {
            return new GsonBuilder().registerTypeAdapter(VersionMeta.class, new VersionMetaAdapter()).create().fromJson(json, VersionMeta.class);
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionNumber() {
            return versionNumber;
        }

        public boolean isInstant() {
            // True when the name's last character is 'i'. An empty name throws
            // StringIndexOutOfBoundsException.
            return versionName.charAt(versionName.length() - 1) == 'i';
        }

        /**
         * Reads only the versionNumber and versionName keys, writing them into the enclosing
         * VersionMeta.
         */
        private class VersionMetaAdapter extends TypeAdapter<VersionMeta> {
            @Override
            public VersionMeta read(JsonReader jsonReader) {
                try {
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        switch (jsonReader.nextName()) {
                            case "versionNumber":
                                versionNumber = jsonReader.nextInt();
                                break;
                            case "versionName":
                                versionName = jsonReader.nextString();
                                break;
                        }
                    }
                    jsonReader.endObject();
                } catch (IOException e) {
                    // The override declares no checked exceptions, so read errors surface as
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
                return VersionMeta.this;
            }

            @Override
            public void write(JsonWriter jsonWriter, VersionMeta meta) {
                try {
                    jsonWriter.beginObject();
                    jsonWriter.name("versionNumber").value(meta.versionNumber);
                    jsonWriter.name("versionName").value(meta.versionName);
                    jsonWriter.endObject();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
