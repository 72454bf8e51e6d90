/*
 * Keeps a shared set of extra LibraryVersion entries that LibraryVersionSummary appends to its
 * description; mode 1 keeps insertion order.
 */
package app.libversion;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import entries.RegistryEntry;

public class LibraryVersionRegistry {
    public static volatile LibraryVersionRegistry instance = null;
    public final Set<LibraryVersion> libraries;

    public LibraryVersionRegistry(int i) {
        // Mode 1 keeps insertion order; any other mode uses a plain hash set.
        if (i != 1) {
            this.libraries = new HashSet<>();
            return;
        }
        this.libraries = new LinkedHashSet<>();
    }

    /**
     * Removal holds the set's own lock, the same one LibraryVersionSummary takes while copying, so
     * a snapshot never sees a half-done removal.
     */
    public synchronized void removeLibrary(RegistryEntry library) {
        synchronized (this.libraries) {
            this.libraries.remove(library);
        }
    }
}
