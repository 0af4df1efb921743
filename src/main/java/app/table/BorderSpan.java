package app.table;

/**
 * Marks the text of a whole table; the row where it starts draws the table's top border.
 */
public class BorderSpan {
}
