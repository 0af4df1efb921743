// Stand-in for the code-highlight library's grammar locator (package codehighlight). The stand-in has one grammar
// shared by all languages: comments, strings, numbers and common keywords.
package codehighlight;

import java.util.regex.Pattern;

public class LanguageGrammars {
    /** Groups in order: comment, string, number, keyword. */
    final Pattern tokens = Pattern.compile(
            "(//[^\\n]*|#[^\\n]*|/\\*[\\s\\S]*?\\*/)"
                    + "|(\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*')"
                    + "|\\b(\\d+(?:\\.\\d+)?)\\b"
                    + "|\\b(if|else|for|while|return|function|def|class|import|from|val|var|let|const|fun|public"
                    + "|private|static|new|true|false|null|None|in|of|try|catch|finally|throw|switch|case|break)\\b");
}
