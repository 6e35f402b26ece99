package strings;

/**
 * Shared steps of the sign-on value classes' hashCode and toString: one field folded into a hash,
 * and labels and values appended in order.
 */
public final class ApiStrings {
    private ApiStrings() {
    }

    public static int hashField(String value, int hash, int multiplier) {
        return (hash + value.hashCode()) * multiplier;
    }

    public static StringBuilder startBuilder(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static void appendFields(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a).append(b).append(c).append(d);
    }

    public static String appendLastAndBuild(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }
}
