/*
 * Converts between a long bit field and a set of attribute flags, each flag owning one bit mask.
 */
package com.obbebex.ite.model.project.api;

import java.util.HashSet;
import java.util.Set;

public enum AttributeFlag {
    INVISIBLE(1 << 0);

    private final long bitMask;

    private AttributeFlag(long bitMask) {
        this.bitMask = bitMask;
    }

    public long getBitMask() {
        return bitMask;
    }

    /**
     * A flag is included only if all its mask bits are set, and unknown bits are ignored: 3 yields
     * {INVISIBLE}, 2 or 0 yields an empty set.
     */
    public static Set<AttributeFlag> parseFlags(long flags) {
        final Set<AttributeFlag> result = new HashSet<AttributeFlag>();
        for (AttributeFlag flag : values()) {
            if ((flags & flag.getBitMask()) == flag.getBitMask()) {
                result.add(flag);
            }
        }
        return result;
    }

    /**
     * ORs the masks together; null or empty gives 0, so parseFlags of the result rebuilds the same
     * set.
     */
    public static long toExternalForm(Set<AttributeFlag> flags) {
        long result = 0;
        if (flags != null && !flags.isEmpty()) {
            for (AttributeFlag flag : flags) {
                result = result | flag.getBitMask();
            }
        }
        return result;
    }
}
