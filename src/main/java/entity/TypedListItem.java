package entity;

/**
 * A list row that tells a multi-type adapter which view type it is.
 */
public interface TypedListItem {
    int getItemType();
}
