package workingfiles;

import java.io.IOException;

public abstract class ConditionalTask implements Completable {
    protected final TransactionManager manager;

    public ConditionalTask(TransactionManager manager) {
        this.manager = manager;
    }

    /**
     * Calls complete only when isComplete reports false, so running again after success does
     * nothing.
     */
    public void runIfIncomplete() throws IOException {
        if (!isComplete()) complete();
    }
}
