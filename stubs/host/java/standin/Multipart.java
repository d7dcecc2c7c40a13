package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** A multipart/form-data body as ApiServer receives it: text fields and file parts. */
final class Multipart {

    /** One part; filename and contentType are null for a plain form field. */
    record Part(String name, String filename, String contentType, byte[] bytes) {}

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(.+)$");

    final List<Part> parts = new ArrayList<>();

    /** Throws IllegalArgumentException when the body is not multipart or is cut short. */
    static Multipart parse(String contentType, byte[] body) {
        Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (boundary == null || !contentType.toLowerCase().startsWith("multipart/") || !boundary.find()) {
            throw new IllegalArgumentException("not a multipart body");
        }
        // ISO-8859-1 maps every byte to one char and back, so file bytes survive the string handling.
        String text = new String(body, ISO_8859_1), delimiter = "--" + boundary.group(1);
        Multipart form = new Multipart();
        int pos = text.indexOf(delimiter);
        if (pos < 0) throw new IllegalArgumentException("no boundary in body");
        pos += delimiter.length();
        while (!text.startsWith("--", pos)) {
            int headersEnd = text.indexOf("\r\n\r\n", pos), end = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (headersEnd < 0 || end < 0) throw new IllegalArgumentException("part cut short");
            String headers = new String(text.substring(pos, headersEnd).getBytes(ISO_8859_1), UTF_8);
            Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers), type = TYPE.matcher(headers);
            form.parts.add(new Part(name.find() ? name.group(1) : null, filename.find() ? filename.group(1) : null,
                    type.find() ? type.group(1).trim() : null, text.substring(headersEnd + 4, end).getBytes(ISO_8859_1)));
            pos = end + 2 + delimiter.length();
        }
        return form;
    }

    /** The text of the first non-file part with this name, or null. */
    String field(String name) {
        for (Part p : parts) {
            if (name.equals(p.name()) && !isFile(p)) return new String(p.bytes(), UTF_8);
        }
        return null;
    }

    /** The first part that carries a filename or a non-text content type, whatever its name. */
    Part file() {
        return parts.stream().filter(Multipart::isFile).findFirst().orElse(null);
    }

    private static boolean isFile(Part p) {
        return p.filename() != null || (p.contentType() != null && !p.contentType().toLowerCase().startsWith("text/plain"));
    }
}
