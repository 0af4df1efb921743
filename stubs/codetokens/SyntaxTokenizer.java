// Stand-in for the code tokenizer library's token type (package codetokens): a token has a type and an optional alias.
package codetokens;

public final class SyntaxTokenizer {
    private SyntaxTokenizer() {
    }

    public interface Syntax {
        String type();

        /** May be null. */
        String alias();

        /** The token's text. */
        String text();
    }
}
