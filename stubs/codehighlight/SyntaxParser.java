// Stand-in for the code-highlight library's parser (package codehighlight): splits code into typed tokens with the
// grammar of LanguageGrammars.
package codehighlight;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import codetokens.SyntaxTokenizer;

public class SyntaxParser {
    private static final String[] TYPES = {"comment", "string", "number", "keyword"};

    private final LanguageGrammars grammars;

    public SyntaxParser(LanguageGrammars grammars) {
        this.grammars = grammars;
    }

    /** A token found in the code, with its offsets. */
    static final class Token implements SyntaxTokenizer.Syntax {
        final String type;
        final String text;
        final int start;
        final int end;

        Token(String type, String text, int start, int end) {
            this.type = type;
            this.text = text;
            this.start = start;
            this.end = end;
        }

        @Override
        public String type() {
            return type;
        }

        @Override
        public String alias() {
            return null;
        }

        @Override
        public String text() {
            return text;
        }
    }

    List<Token> tokenize(String code) {
        List<Token> result = new ArrayList<>();
        Matcher m = grammars.tokens.matcher(code);
        while (m.find()) {
            for (int g = 1; g <= TYPES.length; g++) {
                if (m.group(g) != null) {
                    result.add(new Token(TYPES[g - 1], m.group(g), m.start(g), m.end(g)));
                    break;
                }
            }
        }
        return result;
    }
}
