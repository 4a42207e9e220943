/*
 * Builds component registrations that contribute LibraryVersion entries. One kind has a fixed name
 * and version, and the other reads its version from the Android Context through a ValueExtractor
 * when the container creates it.
 */
package component;

import android.content.Context;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

public class ComponentFactory {
  public interface ValueExtractor<T> {
    String extract(T ctx);
  }

  public static Component<?> createLibraryComponent(String name, String version) {
    return Component.of(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  public static Component<?> createContextComponent(
          final String name, final ValueExtractor<Context> extractor) {
    // Into-set registration, so many such components gather into the Set<LibraryVersion> that
    // consumers request with Dependency.setOf.
    return Component.intoSetBuilder(LibraryVersion.class)
            .add(Dependency.required(Context.class))
            .factory(container -> createFromContext(name, extractor, container))
            .build();
  }

  private static LibraryVersion createFromContext(
          String name, final ValueExtractor extractor, ComponentContainer container) {
    // The Context comes from the container, where the required dependency declared above
    // guarantees it is present.
    return LibraryVersion.create(name, extractor.extract((Context) container.get(Context.class)));
  }
}
