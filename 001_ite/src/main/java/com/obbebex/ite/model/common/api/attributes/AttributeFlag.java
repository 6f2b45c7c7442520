package com.obbebex.ite.model.common.api.attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * This enum contains all attribute flags of an intelligent test environment object.
 * Each flag related / is linked with a value which is used inside the database.
 */
public enum AttributeFlag {

    /**
     * SMO is able to keep the attributes of an object, even
     * if its parent object is changed.
     * AttributeFlag: 1
     */
    INHERITABLE((long) 0x01),

    /**
     * SMO is stored by a parent
     * object, this flag is set.
     * AttributeFlag: 8
     */
    INHERITED((long) 0x08),

    /**
     * SMO becomes displayed in the
     * testcircle inspector view.
     * AttributeFlag: 4
     */
    VISIBLE((long) 0x04),

    /**
     * SMO attribute must not be empty.
     * AttributeFlag: 32
     */
    NOT_EMPTY((long) 0x20),

    /**
     * SMO which can not be changed.
     * AttributeFlag: 128
     */
    READ_ONLY((long) 0x80),

    /**
     * SMO which will be set up during startup.
     * AttributeFlag: 536870912
     */
    VOLATILE((long) 0x20000000),

    /**
     * SMO which are set up by the system and can
     * not be changed.
     * AttributeFlag: 1073741824
     */
    SYSTEM((long) 0x40000000),

    /**
     * SMO which are internal used and not visible to
     * the user.
     * AttributeFlag: 2147483648
     */
    INTERNAL(0x80000000L),

    /**
     * SMO has a unique name.
     * AttributeFlag: 64
     */
    OVERWRITTEN((long) 0x40),

    /**
     * SMO is a list.
     * AttributeFlag: 268435456
     */
    LIST((long) 0x10000000),

    /**
     * SMO will be added to the path
     * if it differs from standard
     * configuration.
     * AttributeFlag: 524288
     */
    ADD_TO_PATH((long) 0x80000), // STRING...

    /**
     * String Attributes are shown
     * in multi line mode.
     * AttributeFlag: 1048576
     */
    MULTILINE_FORMAT((long) 0x100000), // STRING

    /**
     * Numeric attribute value will be
     * shown as hexadecimal number.
     * AttributeFlag: 1048576
     */
    HEX_FORMAT((long) 0x100000), // NUMBER

    /**
     * Numeric attribute will be shown
     * as octal number.
     * AttributeFlag: 2097152
     */
    OCT_FORMAT((long) 0x200000), // NUMBER

    /**
     * Numeric attribute will be signed.
     * AttributeFlag: 4194304
     */
    SIGNED((long) 0x400000), // NUMBER

    /**
     * run time attribute
     * SMO contains not valid data.
     * AttributeFlag: 16777216
     */
    IS_INVALID((long) 0x1000000),

    /**
     * run time attribute
     * SMO contains valid data.
     * AttributeFlag: 33554432
     */
    IS_VALID((long) 0x2000000),

    /**
     * Validate action hasn't be made yet.
     * AttributeFlag: 16
     */
    VALIDATE((long) 0x10),

    /**
     * Flag was introduced by an environment currently not in use
     * AttributeFlag: 134217728
     */
    FROM_ATTRIBUTE_SET((long) 0x8000000);


    /**
     * This flag is a temporary flag who signals, that
     * the settings should be applies all sub test object of
     * this sub tree.
     * AttributeFlag: 2
     */
    static final long PROPERTY_FLAG_RECURSIVE = (long) 0x02;

    /**
     * Instead of a merge the new flags (setAttributeFlags)
     * overwrites the existing one.
     * AttributeFlag: 256
     */
    static final long PROPERTY_FLAG_OVERWRITE_FLAGS = (long) 0x100;

    /**
     * Instead of a Test overwritten value the existing flags
     * overwrites (OVERWRITTEN, REOVERWRITTEN) of the sub test object.
     * AttributeFlag: 65536
     */
    static final long PROPERTY_FLAG_REOVERWRITE = (long) 0x10000;

    /**
     * Only the inherited attribute of the test item
     * should be returned.
     * AttributeFlag: 8388608
     */
    static final long PROPERTY_FLAG_INHERITED_ONLY = (long) 0x800000;


    /**
     * Attribute is not activated by the inherited attributes.
     * e.g. Parameter or AlternateInput consists of unequal
     * sized lists.
     * AttributeFlag: 67108864
     */
    static final long PROPERTY_FLAG_NOT_ACTIVE = (long) 0x4000000;

    /**
     * Same bit as FROM_ATTRIBUTE_SET. parseFlags reports that bit as FROM_ATTRIBUTE_SET, and none
     * of these PROPERTY_FLAG constants ever appear in its result.
     */
    static final long PROPERTY_FLAG_ENVIRONMENT = (long) 0x8000000;

    /**
     * A long is needed because INTERNAL sits at bit 31. As the int literal 0x80000000 it would be
     * negative and widen to 0xFFFFFFFF80000000, which is why that constant carries the L suffix.
     */
    private final long bitMask;

    /**
     * Private constructor declare new flags
     * to this enum.
     *
     * @param bitMask the value of the flag.
     */
    private AttributeFlag(long bitMask) {
        this.bitMask = bitMask;
    }

    /**
     * This method returns the bitMask of the flag.
     *
     * @return the bitMask of the flag.
     */
    public long getBitMask() {
        return bitMask;
    }

    /**
     * This helper method returns parses a bit mask and adds the flags which are available in the
     * long value into a list.
     *
     * @param flags the flag which should parsed.
     * @return Set of attribute flags which are found in the given flags long value.
     */
    public static Set<AttributeFlag> parseFlags(long flags) {
        // A new set is returned on each call, and it is empty for 0.
        Set<AttributeFlag> result = new HashSet<AttributeFlag>();
        for (AttributeFlag enumValue : values()) {
            // Every mask is a single bit, so this is a plain bit test. MULTILINE_FORMAT and
            // HEX_FORMAT share 0x100000, so that bit yields both. Example: 0x85 gives INHERITABLE,
            // VISIBLE and READ_ONLY, and bits with no constant, such as 0x02, are dropped.
            if ((flags & enumValue.getBitMask()) == enumValue.getBitMask()) {
                result.add(enumValue);
            }
        }
        return result;
    }

    /**
     * This method creates a bit mask representation of a given set of attribute flags.
     *
     * @param flags the attributeFlags which should be created.
     * @return the external representation of the given flag set.
     */
    public static long toExternalForm(Set<AttributeFlag> flags) {
        long result = 0;
        // Null and an empty set both give 0.
        if (flags == null || flags.isEmpty()) {
            return result;
        }
        // OR makes order and repeats harmless: {VISIBLE, READ_ONLY} gives 0x84, i.e. 132. Parsing
        // the result back may add the partner of a shared bit.
        for (AttributeFlag i : flags) {
            result = result | i.getBitMask();
        }
        return result;
    }

}
