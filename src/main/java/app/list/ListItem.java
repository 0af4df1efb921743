/*
 * Mutable row model for a typed list, with public fields read through getters. getItemType serves
 * the TypedListItem contract, and every other field is plain data set by callers.
 */
package app.list;

import entity.TypedListItem;

public class ListItem implements TypedListItem {
    public int itemType = 0;

    /**
     * New items start visible, unselectable, collapsed and unchecked.
     */
    public boolean visible = true;

    public int depth;

    public int groupIndex;

    public int childCount;

    public int spanCount;

    public String title;

    public boolean selectable = false;

    public boolean expanded = false;

    public boolean checked = false;

    /**
     * Starts at -1, which is outside the range of any zero-based index.
     */
    public int selectedIndex = -1;

    public int sortOrder;

    public int getDepth() {
        return depth;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getChildCount() {
        return childCount;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isChecked() {
        return checked;
    }
}
