/*
 * Declares a store of string entries that can be added, listed, removed one at a time or cleared.
 */
package net.soltelix.libgdxutil.game;

import java.util.ArrayList;

public interface EntryStore {
    void addEntry(String entry);
    ArrayList<String> getEntries();
    void removeEntry(String entry);
    void clearEntries();
}
