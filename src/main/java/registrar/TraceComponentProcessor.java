/*
 * Rewrites a registrar's component list so that each component with a non-null name has its
 * factory run inside a trace section named after it. Unnamed components pass through unchanged,
 * and the list order is kept.
 */
package registrar;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.Component;
import components.ComponentContainer;
import components.RegistrarProcessor;

public class TraceComponentProcessor implements RegistrarProcessor {

    private static Object wrapWithTrace(String tag, Component component, ComponentContainer container) {
        try {
            TraceScope.begin(tag);
            return component.getFactory().create(container);
        } finally {
            // In finally, so the section is closed even when the factory throws, keeping begin and
            // end paired.
            TraceScope.end();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> components = new ArrayList<>();
        for (final Component<?> component : registrar.getComponents()) {
            final String name = component.getName();
            // Named components get their creation wrapped in a trace section
            if (name != null) {
                // withFactory yields a component that, when created, calls the original factory
                // through wrapWithTrace.
                Component<?> wrapped = component.withFactory(container -> wrapWithTrace(name, component, container));
                components.add(wrapped);
            } else {
                components.add(component);
            }
        }
        return components;
    }
}
