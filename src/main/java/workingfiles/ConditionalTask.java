/*
 * Completable base that holds a TransactionManager for subclasses. runIfIncomplete calls complete
 * only when isComplete returns false, so repeated calls skip work that is already finished.
 */
package workingfiles;

import java.io.IOException;

public abstract class ConditionalTask implements Completable {
    protected final TransactionManager cacheManager;

    public ConditionalTask(TransactionManager manager) {
        this.cacheManager = manager;
    }

    public void runIfIncomplete() throws IOException {
        if (!isComplete()) complete();
    }
}
