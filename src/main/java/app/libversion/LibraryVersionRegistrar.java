/*
 * Builds the LibraryVersion for a Context-based component at creation time: it reads Context from
 * the container and passes it to the stored provider to get the version string.
 */
package app.libversion;

import android.content.Context;

import components.ComponentContainer;
import components.ComponentFactory;
import components.ScopedContainer;

public final class LibraryVersionRegistrar implements ComponentFactory {
    public final String libraryName;
    public final LibraryVersionComponents.ContextVersionProvider<Context> provider;

    public LibraryVersionRegistrar(String libraryName2, LibraryVersionComponents.ContextVersionProvider<Context> provider2) {
        this.libraryName = libraryName2;
        this.provider = provider2;
    }

    @Override // components.ComponentFactory
    public final Object create(ComponentContainer container) {
        String str = this.libraryName;
        // The container must be a ScopedContainer or the cast throws ClassCastException, and a
        // null result from provide makes LibraryVersionValue throw NullPointerException.
        String provide = this.provider.provide((Context) ((ScopedContainer) container).get(Context.class));
        return new LibraryVersionValue(str, provide);
    }
}
