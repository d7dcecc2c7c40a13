package b2;

/**
 * Stand-in for a shaded Guava-style Strings class, which R8 renamed: D is lenientFormat, which
 * puts each argument in place of the next "%s". No job runs through it.
 */
public final class h0_2 {
    /**
     * Drops leftover arguments, which Guava's lenientFormat appends in square brackets.
     */
    public static String D(String template, Object... args) {
        StringBuilder out = new StringBuilder();
        int start = 0;
        int i = 0;
        while (i < args.length) {
            int at = template.indexOf("%s", start);
            if (at == -1) break;
            out.append(template, start, at).append(args[i++]);
            start = at + 2;
        }
        out.append(template.substring(start));
        return out.toString();
    }
}
