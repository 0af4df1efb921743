// Stand-in for the code-highlight library's theme (package codehighlight): styles the span [start, end) of one token.
package codehighlight;

import android.text.SpannableStringBuilder;

import codetokens.SyntaxTokenizer;

public interface SyntaxTheme {
    void applyStyle(String language, SyntaxTokenizer.Syntax syntax, SpannableStringBuilder builder, int start, int end);
}
