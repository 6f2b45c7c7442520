package com.obbebex.ite.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds an integer value for every element in an enum.
 * The Values for each element can be set by increment and decrement.
 * <p>
 * The initial value for each element is 0.
 * <p>
 * Values are read with {@link #get(Enum)}
 * </p>
 */
public class EnumCounter<E extends Enum<E>>
{
    /**
     * The keys are fixed at construction. Each counter updates atomically on its own.
     */
    private final Map<E, AtomicInteger> map;

    /**
     * Initializes the counter to the given enum.
     * @param enumValues the elements of this array are used to initialize the counter
     *        with a initial value 0. A null array is rejected.
     *        The Array can be created by calling e.g. "MyEnum.values()"
     */
    public EnumCounter(E[] enumValues)
    {
        ParameterCheck.checkNull(enumValues, "enumValues");
        final Map<E, AtomicInteger> mapToFill = new HashMap<E, AtomicInteger>();
        for (E enumValue : enumValues)
        {
            // A repeated value in the array simply replaces its counter with another zero counter.
            mapToFill.put(enumValue, new AtomicInteger(0));
        }
        this.map = Collections.unmodifiableMap(mapToFill);
    }

    /**
     * @param enumValue The enum element that should be incremented. Null is rejected.
     * @return the incremented value.
     */
    public int increment(E enumValue)
    {
        ParameterCheck.checkNull(enumValue, "enumValue");
        // A value missing from the constructor array has no counter and fails with a
        // NullPointerException. The count wraps past Integer.MAX_VALUE.
        return map.get(enumValue).incrementAndGet();
    }

     /**
     * @param enumValue The enum element that should be decremented. Null is rejected.
     * @return the decremented value.
     */
    public int decrement(E enumValue)
    {
        ParameterCheck.checkNull(enumValue, "enumValue");
        return map.get(enumValue).decrementAndGet();
    }

    /**
     * @param enumValue The enum element that should be retrieved. Null is rejected.
     * @return the current value to the enum element.
     */
    public int get(E enumValue)
    {
        ParameterCheck.checkNull(enumValue, "enumValue");
        return map.get(enumValue).get();
    }

    /**
     * @param enumValues The enum elements that should be summed and retrieved.
     *        Null is rejected.
     * @return the current value of all the enum element.
     */
    public int get(E... enumValues)
    {
        // Null elements inside the array are not checked and fail on the lookup. A value listed
        // twice is counted twice.
        ParameterCheck.checkNull(enumValues, "enumValues");
        int sum = 0;
        for (E enumValue : enumValues)
        {
            sum = sum + map.get(enumValue).get();
        }
        return sum;
    }

    /**
     * @return the summary value of all enum elements.
     */
    public int summary()
    {
        // Each counter is read separately, so concurrent updates can make the total mix values
        // from different moments. The int sum can overflow.
        int sum = 0;
        for (AtomicInteger atom : map.values())
        {
            sum = sum + atom.get();
        }
        return sum;
    }

    /**
     * @return a snapshot of all enum elements and their corresponding value.
     */
    public Map<E, Integer> get()
    {
        final Map<E, Integer> result = new HashMap<E, Integer>();
        for (Map.Entry<E, AtomicInteger> entry : map.entrySet())
        {
            result.put(entry.getKey(), entry.getValue().get());
        }
        return Collections.unmodifiableMap(result);
    }
}
