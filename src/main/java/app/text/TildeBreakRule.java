/*
 * Delimiter rule for runs of '~': when both runs have at least two tildes, the inline nodes
 * between them are wrapped in a strike node.
 */
package app.text;

import delimiter.DelimiterHandler;
import delimiter.DelimiterSpan;
import markup.InlineNode;
import markup.TextNode;

public class TildeBreakRule implements DelimiterHandler {

    @Override
    public char getClosingChar() {
        return '~';
    }

    @Override
    public char getOpeningChar() {
        return '~';
    }

    @Override
    public int getMinLength() {
        return 2;
    }

    @Override
    public int getUsedLength(DelimiterSpan startDelimiter, DelimiterSpan endDelimiter) {
        // Two tildes are used only when both runs have at least two, so "~~a~~" uses 2 and "~a~"
        // uses 0.
        if (startDelimiter.length() >= 2 && endDelimiter.length() >= 2) {
            return 2;
        }
        return 0;
    }

    @Override
    public void process(TextNode openingTag, TextNode closingTag, int delimiters) {
        // Move every node between the two delimiters into one new node placed after the opener
        InlineNode del = new strike.StrikeNode();
        InlineNode next = openingTag.getNext();
        // The following sibling is saved before appending, so the walk continues along the
        // original chain after the node has been moved.
        while (next != null && next != closingTag) {
            InlineNode node = next.getNext();
            del.appendChild(next);
            next = node;
        }
        openingTag.insertAfter(del);
    }
}
