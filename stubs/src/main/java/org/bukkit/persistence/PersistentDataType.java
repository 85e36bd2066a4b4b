// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.persistence;

/** How a complex value C is stored as a primitive P in a PersistentDataContainer. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new Primitive<>(String.class);

    Class<P> getPrimitiveType();

    P toPrimitive(C complex);

    C fromPrimitive(P primitive);

    /** A type stored as itself. */
    final class Primitive<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        Primitive(Class<T> type) {
            this.type = type;
        }

        @Override public Class<T> getPrimitiveType() { return type; }
        @Override public T toPrimitive(T complex) { return complex; }
        @Override public T fromPrimitive(T primitive) { return primitive; }
    }
}
