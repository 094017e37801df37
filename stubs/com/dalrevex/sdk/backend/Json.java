// Stand-in part: the tiny JSON reader/writer of the local SDK backend stand-in (SdkBackend), JDK only.
package com.dalrevex.sdk.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads flat JSON objects (the only body shape the SDK signs and sends) and writes answers.
 */
final class Json {

    /** A JSON text written as it is, e.g. a stored object. */
    static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    private final String text;
    private int position;

    private Json(String text) {
        this.text = text;
    }

    /**
     * Each key with the text of its value: strings unescaped, numbers and booleans as written,
     * like Gson's Map&lt;String,String&gt;. A nested object or array is refused.
     */
    static Map<String, String> readFlat(String text) {
        // Null or blank text gives an empty map here, whereas Gson's fromJson gives null for both.
        if (text == null || text.trim().isEmpty()) {
            return new LinkedHashMap<>();
        }
        Json reader = new Json(text);
        Map<String, String> map = reader.readObject();
        reader.expectEnd();
        return map;
    }

    /** An array of flat objects, e.g. [{"type":"ad_storage","value":2}]. */
    static List<Map<String, String>> readFlatList(String text) {
        Json reader = new Json(text);
        List<Map<String, String>> list = new ArrayList<>();
        reader.expect('[');
        if (reader.peek() == ']') {
            reader.position++;
        } else {
            do {
                list.add(reader.readObject());
            } while (reader.next(',', ']') == ',');
        }
        reader.expectEnd();
        return list;
    }

    private Map<String, String> readObject() {
        Map<String, String> map = new LinkedHashMap<>();
        expect('{');
        if (peek() == '}') {
            position++;
            return map;
        }
        do {
            String key = readString();
            expect(':');
            char start = peek();
            if (start == '{' || start == '[') {
                throw new IllegalArgumentException("nested value for " + key);
            }
            String value = start == '"' ? readString() : readLiteral();
            // A repeated key keeps its last value here, whereas Gson throws on a duplicate map
            // key.
            map.put(key, "null".equals(value) && start != '"' ? null : value);
        } while (next(',', '}') == ',');
        return map;
    }

    private void expectEnd() {
        if (!text.substring(position).trim().isEmpty()) {
            throw new IllegalArgumentException("text after the value");
        }
    }

    private char peek() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
        if (position >= text.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        return text.charAt(position);
    }

    private void expect(char c) {
        if (next(c, c) != c) {
            throw new IllegalArgumentException("expected " + c);
        }
    }

    private char next(char one, char other) {
        char c = peek();
        if (c != one && c != other) {
            throw new IllegalArgumentException("unexpected " + c + " at " + position);
        }
        position++;
        return c;
    }

    private String readLiteral() {
        int start = position;
        while (position < text.length() && ",}] \t\r\n".indexOf(text.charAt(position)) < 0) {
            position++;
        }
        String literal = text.substring(start, position);
        if (literal.isEmpty()) {
            throw new IllegalArgumentException("empty value at " + start);
        }
        return literal;
    }

    private String readString() {
        expect('"');
        StringBuilder out = new StringBuilder();
        while (true) {
            if (position >= text.length()) {
                throw new IllegalArgumentException("unterminated string");
            }
            char c = text.charAt(position++);
            if (c == '"') {
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char escaped = text.charAt(position++);
            switch (escaped) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    out.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
                    position += 4;
                    break;
                default: out.append(escaped);
            }
        }
    }

    /** Writes maps, lists, strings, numbers, booleans, null and Raw. */
    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Raw) {
            out.append(((Raw) value).text);
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                write(String.valueOf(entry.getKey()), out);
                out.append(':');
                write(entry.getValue(), out);
                separator = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String separator = "";
            for (Object item : (List<?>) value) {
                out.append(separator);
                write(item, out);
                separator = ",";
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }
}
