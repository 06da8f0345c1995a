package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a command line into words.
 */
public class ArgumentTokenizer {

    private ArgumentTokenizer() {
    }

    /**
     * Splits on whitespace; text in double quotes (and in single quotes when singleQuotes is set)
     * stays in one word, with its spaces. Leading dashes stay. With stripQuotes the quote
     * characters are dropped, else they stay in the word. An unclosed quote runs to the end.
     */
    public static List<String> tokenize(String line, boolean stripQuotes, boolean singleQuotes) {
        List<String> tokens = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean inWord = false;
        char quote = 0;
        for (char c : line.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                    if (stripQuotes) {
                        continue;
                    }
                }
                sb.append(c);
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    tokens.add(sb.toString());
                    sb.setLength(0);
                    inWord = false;
                }
            } else {
                inWord = true;
                if (c == '"' || (singleQuotes && c == '\'')) {
                    quote = c;
                    if (stripQuotes) {
                        continue;
                    }
                }
                sb.append(c);
            }
        }
        if (inWord) {
            tokens.add(sb.toString());
        }
        return tokens;
    }
}
