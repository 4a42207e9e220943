package workingfiles;

import com.badlogic.gdx.files.FileHandle;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import fileutil.FileUtil;

import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A set of target files, each paired with a temporary copy. The set is persisted as JSON in a
 * state file named after the id in the registry root, so leftovers can be found and discarded
 * after a restart.
 */
public class WorkingFileTransaction {
    public static final String TRANSACTION_FILE_FORMAT = ".trans_%d.cch";
    private final TransactionRegistry registry;
    // Target file -> working file entry
    private final Map<FileHandle, WorkingFile> workingFiles;
    private long transactionId;
    // Serialized state of this transaction, named after its id
    private FileHandle stateFile;

    /**
     Creates a new instance with a random transaction id, and no tracked files
     */
    public WorkingFileTransaction(TransactionRegistry registry) {
        // Math.random is in [0, 1), so the cast stays below Long.MAX_VALUE. The +1 makes the id at
        // least 1, never 0.
        this(registry, (long)(Math.random() * Long.MAX_VALUE) + 1);
    }

    /**
     Creates a {@link WorkingFileTransaction} with the given id, and loads its
     state file from the registry's root directory if one exists.

     @param transactionId ID of the transaction to start/resume, i.e. the id in the state file's name
     */
    public WorkingFileTransaction(TransactionRegistry registry, long transactionId) {
        this.workingFiles = new HashMap<>();
        this.registry = registry;
        // Must run before stateFile is read below, since it derives the state file path from the
        // id.
        setTransactionId(transactionId);

        // The adapter is an inner class that fills this instance, so the loaded entries, and any
        // id from the file, land here even though the return value is ignored.
        if(stateFile.exists()) fromJson(stateFile.readString("UTF-8"));
    }

    private FileHandle addWorkingFile(FileHandle file, boolean isDir) {
        // A target may be tracked only once. The state is rewritten on each addition, so an
        // interrupted run still leaves a record of its temp files.
        if(!workingFiles.containsKey(file)) {
            WorkingFile newFile = new WorkingFile(registry.getRootDirectory(), file, isDir);
            workingFiles.put(file, newFile);
            saveState();
            return newFile.getTempFile();
        }
        else throw new IllegalArgumentException("File " + file.path() +
                " already added to working files list");
    }

    /**
     Replaces tracked temporary directories by entries for the files inside them
     */
    private void refreshFromDisk() {
        // Expands each existing temp directory into one entry per file inside it. Example: target
        // "maps" with temp file "a/b.png" becomes target "maps/a/b.png". Changes are collected
        // first and applied afterwards, because altering workingFiles while iterating its values
        // would throw ConcurrentModificationException.
        Set<WorkingFile> newEntries = new HashSet<>();
        Set<WorkingFile> removedEntries = new HashSet<>();

        for (WorkingFile storedEntry : workingFiles.values()) {
            FileHandle tmpFile = storedEntry.getTempFile();
            // Entries whose temp file is missing or is a plain file stay as they are.
            if (tmpFile.exists() && tmpFile.isDirectory()) {
                removedEntries.add(storedEntry);
                FileHandle baseFile = storedEntry.getFile();
                for (File f : FileUtil.listFiles(tmpFile.file(), false, true)) {
                    FileHandle tmpChild = new FileHandle(f);
                    // Path of the child relative to the temporary directory
                    String childStep = FileUtil.relativePath(tmpChild.path(), tmpFile.path());
                    // The same relative path below the target directory
                    FileHandle baseChild = baseFile.child(childStep);
                    WorkingFile wrappedChild = new WorkingFile(registry.getRootDirectory(), baseChild,
                            tmpChild);
                    newEntries.add(wrappedChild);
                }
            }
        }

        // Then, add new entries
        for (WorkingFile entry : newEntries) {
            // A target that is already tracked keeps its existing entry.
            if (!isTracked(entry.getFile())) workingFiles.put(entry.getFile(), entry);
        }

        // Finally, remove the expanded directory entries
        for (WorkingFile entry : removedEntries) {
            if (isTracked(entry.getFile())) workingFiles.remove(entry.getFile());
        }
    }

    /**
     Copies each temporary file to its target file and returns the targets
     */
    private Set<FileHandle> commitWorkingFiles() {
        // Expands directories and persists before copying, so the state file lists every temp file
        // that is about to be copied.
        refreshFromDisk();
        saveState();
        Set<FileHandle> copied = new HashSet<>();

        for (WorkingFile w : workingFiles.values()) {
            FileHandle destination = w.getFile();
            FileHandle file = w.getTempFile();

            // Skip directories; a directory in place of the target file is replaced
            if (!file.isDirectory()) {
                // A directory at the destination is deleted first so the file copy can take its
                // place.
                if (destination.exists() && destination.isDirectory()) destination.deleteDirectory();
                // No need for recursion: will happen for each entry
                file.copyTo(destination);
                copied.add(destination);
            }
        }
        // Holds only file targets. Directories are never returned.
        return copied;
    }

    /**
     Removes all temporary working files regardless of state
     */
    private void deleteTempFiles() {
        // Temp directories are deleted with their contents, and missing temp files are skipped.
        for (WorkingFile w : workingFiles.values()) {
            if (w.getTempFile().exists()) {
                if (w.getTempFile().isDirectory()) w.getTempFile().deleteDirectory();
                else w.getTempFile().delete();
            }
        }
    }

    private void deleteStateFile() {
        if (stateFile.exists()) stateFile.delete();
    }

    private void setTransactionId(long id) {
        transactionId = id;
        // Example: id 42 gives ".trans_42.cch" under the registry root.
        stateFile = registry.getRootDirectory().child(String.format(TRANSACTION_FILE_FORMAT, id));
    }

    private void saveState() {
        // Overwrites the whole state file, not appending, so it always holds the current entries.
        stateFile.writeString(toJson(), false, "UTF-8");
    }

    /**
     Registers a directory in this transaction.

     @param destinationDir Location to write to
     @return The temporary location to write the directory's contents into
     */
    public FileHandle trackDirectory(FileHandle destinationDir) {
        return addWorkingFile(destinationDir, true);
    }

    /**
     Registers a file in this transaction.
     */
    public FileHandle trackFile(FileHandle destinationFile) {
        return addWorkingFile(destinationFile, false);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the tracked entries, not the id.
        if (obj instanceof WorkingFileTransaction) {
            WorkingFileTransaction w = (WorkingFileTransaction) obj;
            return workingFiles.equals(w.workingFiles);
        }
        else return false;
    }

    public boolean isTracked(FileHandle file) {
        return workingFiles.containsKey(file);
    }

    /**
     Commits all listed files in this transaction, then removes its temporary files
     and its state file
     */
    public Set<FileHandle> commit() {
        // Copies first, then discard removes the temp files and the state file. The map is left
        // empty, so a second commit returns an empty set.
        Set<FileHandle> committed = commitWorkingFiles();
        discard();
        return committed;
    }

    public WorkingFileTransaction fromJson(String rawJson) {
        return new GsonBuilder().registerTypeAdapter(WorkingFileTransaction.class, new WorkingFileTransactionAdapter())
                .create().fromJson(rawJson, WorkingFileTransaction.class);
    }

    public long getId() {
        return transactionId;
    }

    /**
     Removes all references, temporary files and the state file
     */
    public void discard() {
        // The state file is removed last, after the temp files it lists.
        refreshFromDisk();
        deleteTempFiles();
        workingFiles.clear();
        deleteStateFile();
    }

    public String toJson() {
        return new GsonBuilder().registerTypeAdapter(WorkingFileTransaction.class, new WorkingFileTransactionAdapter())
                .create().toJson(this, WorkingFileTransaction.class);
    }

    /**
     Pairs a target file with its temporary working copy
     */
    private static class WorkingFile {
        /**
         * Used to store the target relative to this directory in JSON and to resolve it again on
         * read.
         */
        private final FileHandle baseDir;
        private FileHandle file;
        private FileHandle tempFile;

        /**
         Creates a new WorkingFile object, using a provided base directory to resolve &lt;file&gt;

         @param baseDir Base directory
         @param file    Final asset file, located within baseDir
         @param isDir   If the file does not exist yet, whether to create a temporary
                        directory instead of a temporary file
         */
        public WorkingFile(FileHandle baseDir, FileHandle file, boolean isDir) {
            this(baseDir);

            this.file = file;
            // An existing target decides between a temp file and a temp directory. isDir matters
            // only when the target is absent. Temps use the "tlw_" prefix.
            if (file.exists()) {
                if (file.isDirectory()) tempFile = FileHandle.tempDirectory("tlw_");
                else tempFile = FileHandle.tempFile("tlw_");
            }
            else {
                if (isDir) tempFile = FileHandle.tempDirectory("tlw_");
                else tempFile = FileHandle.tempFile("tlw_");
            }
        }

        private WorkingFile(FileHandle baseDir) {
            this.baseDir = baseDir;
        }

        /**
         Creates an entry for an existing temporary file
         */
        public WorkingFile(FileHandle rootDirectory, FileHandle finalFile, FileHandle tempFile) {
            this.baseDir = rootDirectory;
            this.file = finalFile;
            this.tempFile = tempFile;
        }

        public WorkingFile readFromJson(JsonReader reader) {
            try {
                reader.beginObject();

                /// Name standard for file references:
                /// finalFile = actual asset being read or edited by the application
                /// tempFile = temporary destination for that asset,
                ///     edit should be performed on this version.
                int filesRemaining = 2;


                while (reader.hasNext() && filesRemaining > 0) {
                    switch (reader.nextName()) {
                        // File path relative to baseDir
                        case "file":
                            // The stored target is relative and is rebuilt against baseDir. The
                            // temp path below is stored as is.
                            file = baseDir.child(reader.nextString());
                            filesRemaining--;
                            break;

                        // Path to the temporary file that makes edits possible
                        case "tempFile":
                            tempFile = new FileHandle(reader.nextString());
                            filesRemaining--;
                            break;
                    }
                }
                reader.endObject();

            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return this;
        }

        public FileHandle getFile() {
            return file;
        }

        public FileHandle getTempFile() {
            return tempFile;
        }

        public void writeToJson(JsonWriter writer) {
            try {
                writer.beginObject();
                // Written through FileUtil.relativePath against baseDir, matching the
                // baseDir.child resolution in readFromJson.
                writer.name("file").value(FileUtil.relativePath(file.path(), baseDir.path()));
                writer.name("tempFile").value(tempFile.path());
                writer.endObject();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof WorkingFile) {
                // Equality is by target only.
                return file.equals(((WorkingFile) obj).file);
            } else return false;
        }
    }

    /**
     * Inner, not static, so read fills the enclosing transaction and returns it instead of
     * creating a new one.
     */
    private class WorkingFileTransactionAdapter extends TypeAdapter<WorkingFileTransaction> {
        @Override
        public WorkingFileTransaction read(JsonReader reader) {
            try {
                reader.beginObject();

                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "id":
                            // An id in the file replaces the current one and also recomputes the
                            // stateFile path.
                            setTransactionId(reader.nextLong());
                            break;

                        case "workingFiles":
                            reader.beginArray();
                            while (reader.hasNext()) {
                                WorkingFile file = new WorkingFile(registry.getRootDirectory()).readFromJson(reader);
                                // Entries are keyed by target, so a target repeated in the file
                                // keeps its last entry.
                                workingFiles.put(file.getFile(), file);
                            }
                            reader.endArray();
                            break;
                    }
                }
                reader.endObject();

            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            return WorkingFileTransaction.this;
        }

        @Override
        public void write(JsonWriter writer, WorkingFileTransaction value) {
            try {
                writer.beginObject();

                // Writes the id before the entries, but read accepts the two fields in either
                // order.
                writer.name("id").value(value.getId());

                writer.name("workingFiles");
                writer.beginArray();

                for (WorkingFile file : value.workingFiles.values()) file.writeToJson(writer);

                writer.endArray();

                writer.endObject();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
