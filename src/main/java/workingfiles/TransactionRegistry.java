package workingfiles;

import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransactionRegistry {
    /**
     * ".trans_%d.cch" becomes a pattern whose group captures the digits. Example: ".trans_42.cch"
     * gives 42.
     */
    private static final Pattern TRANSACTION_FILE_PATTERN = Pattern.compile(WorkingFileTransaction.TRANSACTION_FILE_FORMAT.replace("%d", "([0-9]*?)"));

    private final FileHandle rootDir;
    /**
     * In memory only. Ids started in an earlier run never appear here.
     */
    private final Map<Long, WorkingFileTransaction> transactions;

    public TransactionRegistry(FileHandle rootDir) {
        this.transactions = new HashMap<>();
        this.rootDir = rootDir;
    }

    /**
     Registers a directory in the given transaction. The {@link #rootDir}
     is used for internal bookkeeping.

     @param target Target directory
     @return The temporary directory to copy to, or null if there is no such transaction
     */
    public FileHandle trackDirectory(long txId, FileHandle target) {
        FileHandle ret = null;
        if(transactions.containsKey(txId)) {
            ret = transactions.get(txId).trackDirectory(target);
        }
        return ret;
    }

    /**
     Registers a file in the given transaction.
     */
    public FileHandle trackFile(long txId, FileHandle target) {
        FileHandle ret = null;
        if(transactions.containsKey(txId)) {
            ret = transactions.get(txId).trackFile(target);
        }
        return ret;
    }

    /**
     Discards transactions left on disk that are not registered here
     */
    public void loadExistingTransactions() {
        // Every state file whose id was not started in this run is loaded and discarded, along
        // with its temp files. Transactions open in this run are kept.
        FileHandle[] existingFiles = rootDir.list();
        for(FileHandle f : existingFiles) {
            String fName = f.name();
            Matcher m = TRANSACTION_FILE_PATTERN.matcher(fName);
            if(m.find()) {
                long txId = Long.parseLong(m.group(1));
                if(!transactions.containsKey(txId)) new WorkingFileTransaction(this, txId).discard();
            }
        }
    }

    /**
     Completes a transaction
     */
    public Set<FileHandle> finishTransaction(long txId) {
        Set<FileHandle> result = null;
        if(transactions.containsKey(txId)) {
            WorkingFileTransaction transaction = transactions.get(txId);
            // The entry is removed after commit, so finishing the same id again returns null.
            result = transaction.commit();
            transactions.remove(txId);
        }
        return result;
    }

    public FileHandle getRootDirectory() {
        return rootDir;
    }

    /**
     @return The transaction with the given id, if it exists, or null
     */
    public WorkingFileTransaction getTransaction(long transactionId) {
        WorkingFileTransaction ret = null;
        if(transactions.containsKey(transactionId)) ret = transactions.get(transactionId);
        return ret;
    }

    /**
     Starts a new transaction
     */
    public Long startTransaction() {
        // The id is random, and the transaction is stored under it so later calls can find it.
        WorkingFileTransaction newTransaction = new WorkingFileTransaction(this);
        transactions.put(newTransaction.getId(), newTransaction);
        return newTransaction.getId();
    }
}
