/*
 * Defines container components that supply a LibraryVersion, either from a fixed name and version
 * or from a version that a provider derives from the container's Context when the component is
 * created.
 */
package app.libversion;

import android.content.Context;

import components.Component;
import components.Dependency;
import components.ValueFactory;

public class LibraryVersionComponents {
    public static Component<?> createVersionComponent(String name, String version) {
        // A null name or version throws here, when the component is defined, rather than later
        // when it is looked up.
        LibraryVersionValue value = new LibraryVersionValue(name, version);
        Component.Builder builder = Component.builder(LibraryVersion.class);
        builder.type = 1;
        builder.factory = new ValueFactory(value, 0);
        return builder.build();
    }

    public static Component<?> createContextComponent(String name, ContextVersionProvider<Context> provider) {
        Component.Builder builder = Component.builder(LibraryVersion.class);
        builder.type = 1;
        // The registrar's create reads Context from the container, so this dependency must stay
        // declared.
        builder.add(new Dependency(Context.class, 1, 0));
        builder.factory = new LibraryVersionRegistrar(name, provider);
        return builder.build();
    }

    public interface ContextVersionProvider<T> {
        String provide(T source);
    }
}
