/*
 * Describes a named field together with optional annotation instances, keyed by annotation type. A
 * descriptor comes either from of(name), which has no properties, or from a Builder. The Builder
 * gathers annotations through addProperty, and build() copies them into an unmodifiable map.
 * Equality and hashing cover both the name and the property map, so two descriptors with the same
 * name but different annotations are not equal.
 */
package app.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Looks up by the exact annotation type and casts without a check. It returns null when no
     * annotation of that type was added, because both map kinds used here return null for a
     * missing key.
     */
    public <T extends Annotation> T getProperty(Class<T> propertyType) {
        return (T) properties.get(propertyType);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) o;
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{"
                + "name=" + name
                + ", properties=" + properties.values()
                + "}";
    }

    public static final class Builder {
        private final String name;
        /**
         * Stays null until the first addProperty, so build() on a builder with no properties uses
         * Collections.emptyMap().
         */
        private Map<Class<?>, Object> properties = null;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            // Copying into a new HashMap means later addProperty calls on this builder leave
            // descriptors already built unchanged.
            return new FieldDescriptor(
                    name,
                    properties == null
                            ? Collections.emptyMap()
                            : Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        public <T extends Annotation> Builder addProperty(T annotation) {
            if (properties == null) {
                properties = new HashMap<>();
            }

            // The key is annotationType(), so a second annotation of the same type replaces the
            // first.
            properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
