package app.table;

/**
 * Marks the text of one table block, so a row can tell whether it is the block's first and draw the top border.
 */
public class BorderSpan {
}
