// Stand-in for the code-highlight library's factory (package codehighlight): a SyntaxHighlight that tokenizes with
// the parser and lets the theme style each token.
package codehighlight;

import android.text.SpannableStringBuilder;

import coderender.SyntaxHighlight;

public final class SyntaxHighlightFactory {
    private SyntaxHighlightFactory() {
    }

    public static SyntaxHighlight create(final SyntaxParser parser, final SyntaxTheme theme) {
        return (info, code) -> {
            SpannableStringBuilder builder = new SpannableStringBuilder(code);
            String language = info == null ? "" : info.trim();
            for (SyntaxParser.Token token : parser.tokenize(code)) {
                theme.applyStyle(language, token, builder, token.start, token.end);
            }
            return builder;
        };
    }
}
