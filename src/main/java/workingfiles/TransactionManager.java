package workingfiles;

import app.cache.IntegrityChecker;

import com.badlogic.gdx.files.FileHandle;

import fileutil.FileUtil;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import net.soltelix.libgdxutil.file.assets.FallbackResolver;
import net.soltelix.libgdxutil.file.assets.ThemedFileResolver;
import net.soltelix.libgdxutil.game.DirectedGame;

import java.io.IOException;
import java.util.Set;

/**
 Wraps an {@link IntegrityChecker} and a {@link TransactionRegistry}. Completing a transaction
 copies all files listed within it from their temporary location to their target.
 */
public class TransactionManager {
    private final ThemedFileResolver assetLoader;
    private final FallbackResolver assetStore;
    private final IntegrityChecker diskCache;
    private final TransactionRegistry transactions;

    public TransactionManager() {
        this.assetLoader = new ThemedFileResolver(DirectedGame.getCacheFiles());
        this.assetStore = new FallbackResolver(new FileHandle[]{DirectedGame.getInternalFiles()});
        this.diskCache = new IntegrityChecker(DirectedGame.getCacheFiles());
        this.transactions = new TransactionRegistry(DirectedGame.getCacheFiles());
    }

    /**
     * Depth-first: children are cleared first, so a directory whose subdirectories were all
     * removed is itself removed in the same pass. The directory passed in is never deleted.
     */
    private void clearStaleDirectories(FileHandle directory) {
        for (FileHandle fileHandle : directory.list()) {
            if (fileHandle.isDirectory()) {
                clearStaleDirectories(fileHandle);
                // Removes directories that are left without files
                if (FileUtil.isEmptyDirectory(fileHandle.file(), false, true)) fileHandle.deleteDirectory();
            }
        }
    }

    /**
     * Registers target as a directory in the transaction. Returns null for an id that is not open.
     */
    public FileHandle reserveTempDirectory(long transaction, FileHandle target) {
        return transactions.trackDirectory(transaction, target);
    }

    /**
     * Registers target as a file in the transaction. Returns null for an id that is not open.
     */
    public FileHandle reserveTempPath(long transaction, FileHandle target) {
        return transactions.trackFile(transaction, target);
    }

    /**
     Discards leftover transactions and clears up temporary files.
     */
    public void cleanup() throws IOException {
        // Leftover transactions are discarded first, then the index is pruned and saved.
        // Directories emptied by both steps are removed last.
        transactions.loadExistingTransactions();
        diskCache.prune();
        diskCache.save();
        clearStaleDirectories(DirectedGame.getCacheFiles());
    }

    /**
     Copies the source file into a temp location tracked by the given transaction.

     @param sourceFile Underlying asset file to create a copy of for the transaction
     */
    public void copyInto(long transaction, FileHandle sourceFile, FileHandle targetFile) {
        // The id must come from newTransactionId in this run. Tracking the same target twice
        // throws IllegalArgumentException.
        FileHandle tempCopy = reserveTempPath(transaction, targetFile);

        sourceFile.copyTo(tempCopy);
    }


    /**
     * Opens, fills and commits a transaction in one call, so no other file joins it.
     */
    public void copyAndCommit(FileHandle sourceFile, FileHandle targetFile) throws IOException {
        long transaction = newTransactionId();
        copyInto(transaction, sourceFile, targetFile);
        commitTransaction(transaction);
    }

    public void clearStorage() {
        // Removes everything under the cache root, including subdirectories, but keeps the root.
        DirectedGame.getCacheFiles().emptyDirectory(false);
    }

    /**
     Finishes a transaction. Records all committed files in the cache index,
     and returns them, or null if there is no such transaction
     */
    public Set<FileHandle> commitTransaction(long transaction) throws IOException {
        // Returns null for an unknown or already committed id. Each committed file is recorded in
        // the disk cache index, so cleanup keeps it.
        Set<FileHandle> trackedFiles = null;
        if (transactions.getTransaction(transaction) != null) {
            trackedFiles = transactions.finishTransaction(transaction);
            for (FileHandle file : trackedFiles) {
                diskCache.record(file);
            }
        }
        return trackedFiles;
    }

    public FileHandleResolver getAssetStore() {
        return assetStore;
    }

    public FileHandle getRootDirectory() {
        return DirectedGame.getCacheFiles();
    }

    public FileHandleResolver getAssetLoader() {
        return assetLoader;
    }

    public long newTransactionId() {
        return transactions.startTransaction();
    }
}
