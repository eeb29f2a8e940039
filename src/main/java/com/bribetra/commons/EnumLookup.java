/*
 * Finds the constant of an IntIdentifiable enum whose equalsInt accepts a given id.
 */
package com.bribetra.commons;

import java.util.EnumSet;

public class EnumLookup {

    public interface IntIdentifiable {
        /**
         * @param id
         * @return if the Intentifiable has the same Id
         */
        public boolean equalsInt(int id);
    }

    /**
     * Throws a RuntimeException when no constant matches.
     */
    public static <T extends Enum<T> & EnumLookup.IntIdentifiable> T fromId(Class<T> intIdentifiableClass, int id) {
        return fromId(intIdentifiableClass, id, false);
    }

    public static <T extends Enum<T> & EnumLookup.IntIdentifiable> T fromId(Class<T> intIdentifiableClass, int id, boolean noRaiseException) {

        // EnumSet iterates in declaration order, so if several constants accept the same id, the
        // first one declared wins.
        for (T intIdentifiable : EnumSet.allOf(intIdentifiableClass)) {
            if (intIdentifiable.equalsInt(id))
                return intIdentifiable;
        }

        // With noRaiseException true, an unknown id yields null, so callers of that form must
        // handle null.
        if (!noRaiseException)
            throw new RuntimeException("Unsupported id for " + intIdentifiableClass.toString() + " : " + id);
        else
            return null;
    }
}
