// Stand-in for the markdown library's code-highlight hook (package coderender): turns a fenced code block's text
// into styled text for its info string (language).
package coderender;

public interface SyntaxHighlight {
    CharSequence highlight(String info, String code);
}
