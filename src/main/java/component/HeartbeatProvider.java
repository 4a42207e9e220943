/*
 * Builds a user-agent style string of "name/version" pairs joined by spaces from every registered
 * LibraryVersion. The library part is built once in the constructor. getHeartbeatString appends
 * any heartbeats stored in the shared HeartbeatController. createComponent wires the provider to
 * the set of LibraryVersion components.
 */
package component;

import java.util.Iterator;
import java.util.Set;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

public class HeartbeatProvider implements HeartbeatInfo {

  private static final String USER_AGENT_TAG_SEPARATOR = "/";
  private static final String USER_AGENT_STRING_SEPARATOR = " ";
  private final HeartbeatController heartbeatController;
  private final String userAgent;

  HeartbeatProvider(Set<LibraryVersion> libraryVersions, HeartbeatController heartbeatController) {
    // Built once, so the string reflects only the library set present when the container creates
    // this provider.
    userAgent = buildHeartbeatString(libraryVersions);
    this.heartbeatController = heartbeatController;
  }

  /** Creates the {@link Component} that provides {@link HeartbeatInfo}. */
  public static Component<HeartbeatInfo> createComponent() {
    return Component.builder(HeartbeatInfo.class)
            .add(Dependency.setOf(LibraryVersion.class))
            .factory(container -> createInstance(container))
            .build();
  }

  @Override
  public String getHeartbeatString() {
    // Construct the send string only if we have stored heartbeat.
    if (heartbeatController.getStoredHeartbeats().isEmpty()) {
      return userAgent;
    } else {
      return userAgent
              + USER_AGENT_STRING_SEPARATOR
              + buildHeartbeatString(heartbeatController.getStoredHeartbeats());
    }
  }

  private static HeartbeatInfo createInstance(ComponentContainer container) {
    Set<LibraryVersion> libraryVersions = container.setOf(LibraryVersion.class);
    return new HeartbeatProvider(libraryVersions, HeartbeatController.getInstance());
  }

  private static String buildHeartbeatString(Set<LibraryVersion> libraryVersions) {
    StringBuilder heartbeatBuilder = new StringBuilder();
    // An explicit iterator lets hasNext decide whether a separator follows, so there is no
    // trailing space; an empty set yields "". Pair order follows the set's iteration order.
    for (Iterator<LibraryVersion> it = libraryVersions.iterator(); it.hasNext(); ) {
      LibraryVersion libraryVersion = it.next();
      heartbeatBuilder.append(libraryVersion.getLibraryName());
      heartbeatBuilder.append(USER_AGENT_TAG_SEPARATOR);
      heartbeatBuilder.append(libraryVersion.getVersion());

      if (it.hasNext()) {
        heartbeatBuilder.append(USER_AGENT_STRING_SEPARATOR);
      }
    }

    return heartbeatBuilder.toString();
  }
}
