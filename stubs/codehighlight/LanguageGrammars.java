// The app's grammar locator for Prism4j (which its bundler would otherwise generate into the app). One grammar serves
// every language: comments, strings, numbers and common keywords.
package codehighlight;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import io.noties.prism4j.GrammarLocator;
import io.noties.prism4j.Prism4j;

public class LanguageGrammars implements GrammarLocator {
    private static final Pattern COMMENT = Pattern.compile("//[^\\n]*|#[^\\n]*|/\\*[\\s\\S]*?\\*/");
    private static final Pattern STRING = Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'");
    private static final Pattern NUMBER = Pattern.compile("\\b\\d+(?:\\.\\d+)?\\b");
    private static final Pattern KEYWORD = Pattern.compile(
            "\\b(?:if|else|for|while|return|function|def|class|import|from|val|var|let|const|fun|public"
                    + "|private|static|new|true|false|null|None|in|of|try|catch|finally|throw|switch|case"
                    + "|break)\\b");

    @Override
    public Prism4j.Grammar grammar(Prism4j prism4j, String language) {
        // Comments and strings are greedy, so the one that starts first takes the text the other would match in it.
        return Prism4j.grammar(language,
                Prism4j.token("comment", Prism4j.pattern(COMMENT, false, true)),
                Prism4j.token("string", Prism4j.pattern(STRING, false, true)),
                Prism4j.token("number", Prism4j.pattern(NUMBER)),
                Prism4j.token("keyword", Prism4j.pattern(KEYWORD)));
    }

    /** Any name is answered with the one grammar, so there is no list of names. */
    @Override
    public Set<String> languages() {
        return Collections.emptySet();
    }
}
