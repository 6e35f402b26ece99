package strings;

/**
 * Shared steps of the sign-on value classes' hashCode and toString: one field folded into a hash,
 * and labels and values appended in order.
 */
public final class ApiStrings {
    private ApiStrings() {
    }

    public static int hashField(String value, int hash, int multiplier) {
        // Adds the value's hash, then multiplies. For example, hash 1, value hash 5 and multiplier
        // 31 give 186. A null value throws.
        return (hash + value.hashCode()) * multiplier;
    }

    public static StringBuilder startBuilder(String opening, String firstValue, String secondLabel, String secondValue, String thirdLabel) {
        return new StringBuilder(opening).append(firstValue).append(secondLabel).append(secondValue).append(thirdLabel);
    }

    public static void appendFields(StringBuilder builder, String value, String nextLabel, String nextValue, String labelAfter) {
        builder.append(value).append(nextLabel).append(nextValue).append(labelAfter);
    }

    public static String appendLastAndBuild(StringBuilder builder, String lastValue, String closing) {
        return builder.append(lastValue).append(closing).toString();
    }
}
