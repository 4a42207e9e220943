/*
 * A unit of work that reports whether it is done and can be completed, where completing may fail
 * with an IOException.
 */
package workingfiles;

import java.io.IOException;

public interface Completable {
    boolean isComplete();

    void complete() throws IOException;
}
