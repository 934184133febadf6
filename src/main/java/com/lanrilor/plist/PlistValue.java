package com.lanrilor.plist;

import com.lanrilor.core.BinaryData;
import com.lanrilor.core.Preconditions;

/**
 * Represents a value within a Plist.  Determines the plist type
 * of the individual value from its Java type.
 */
final class PlistValue {

    /**
     * The type of the value
     */

    ValueType type;

    /**
     * The value
     */

    Object value;

    /**
     * Instantiates a new instance of PlistValue.
     *
     * @param value The value contained within the plist.
     */

    PlistValue(final Object value) {
        // Order matters: Boolean and Integer are tested before Number, so Long, Double and Short
        // values all become REAL. A null matches nothing and gets UNSUPPORTED.
        this(value, value instanceof Boolean ? ValueType.BOOLEAN :
                value instanceof Integer ? ValueType.INTEGER :
                        value instanceof Number ? ValueType.REAL :
                                value instanceof BinaryData ? ValueType.DATA :
                                        value instanceof String ? ValueType.STRING :
                                                value instanceof PlistDict ? ValueType.DICT : ValueType.UNSUPPORTED);
    }

    /**
     * Instantiates a new instance of PlistValue.
     *
     * @param value The value contained within the plist.
     * @param type  The plist type of the value model.
     */

    private PlistValue(final Object value, final ValueType type) {
        // Null is rejected here even though its type would be UNSUPPORTED.
        Preconditions.requireNonNull(value);

        this.value = value;
        this.type = type;
    }

    /**
     * Gets the type of the value.
     *
     * @return The plist type of the value.
     */

    public final ValueType getType() {
        // The type field is writable within the package, so a null is mapped here and callers
        // always get a non-null type.
        return type != null ? this.type : ValueType.UNSUPPORTED;
    }
}
