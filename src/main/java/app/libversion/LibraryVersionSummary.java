/*
 * Builds a space-separated list of name/version pairs: the libraries given at construction are
 * formatted once and cached, and each getDescription call adds a fresh snapshot of the registry's
 * set.
 */
package app.libversion;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class LibraryVersionSummary implements LibraryVersionInfo {
    public final LibraryVersionRegistry registry;
    public final String summary;

    public LibraryVersionSummary(Set<LibraryVersion> libraries, LibraryVersionRegistry registry2) {
        this.summary = formatLibraries(libraries);
        this.registry = registry2;
    }

    /**
     * Example: entries a 1.0 and b 2 give "a/1.0 b/2"; the hasNext check adds a space only between
     * entries, so an empty set yields an empty string.
     */
    public static String formatLibraries(Set<LibraryVersion> libraries) {
        StringBuilder summary2 = new StringBuilder();
        Iterator<LibraryVersion> it = libraries.iterator();
        while (it.hasNext()) {
            LibraryVersion module = it.next();
            summary2.append(module.getLibraryName());
            summary2.append('/');
            summary2.append(module.getVersion());
            if (it.hasNext()) {
                summary2.append(' ');
            }
        }
        return summary2.toString();
    }

    @Override // app.libversion.LibraryVersionInfo
    public String getDescription() {
        LibraryVersionRegistry libraryVersionRegistry = this.registry;
        Set registered = null;
        synchronized (libraryVersionRegistry.libraries) {
            // The copy is taken under the set's lock so that formatting can run after the lock is
            // released.
            registered = Collections.unmodifiableSet(new LinkedHashSet(libraryVersionRegistry.libraries));
        }
        // With no registered entries the cached text is returned alone, so there is no trailing
        // space.
        if (registered.isEmpty()) {
            return this.summary;
        }
        StringBuilder append = new StringBuilder().append(this.summary).append(' ');
        return append.append(formatLibraries(registered)).toString();
    }
}
