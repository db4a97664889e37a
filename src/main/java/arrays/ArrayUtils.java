package arrays;

/**
 * Array helpers.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * Returns the items as an array, e.g. of("a", "b") gives {"a", "b"}.
     */
    @SafeVarargs
    public static <T> T[] of(T... items) {
        return items;
    }
}
