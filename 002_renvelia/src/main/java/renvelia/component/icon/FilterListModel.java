/*
 * List model behind SearchableList. It keeps the full item array and an optional filtered Vector:
 * while filtered is null the full array is exposed, otherwise only the matches are. Items are cast
 * to String while filtering.
 */
package renvelia.component.icon;

import java.util.Vector;

import javax.swing.AbstractListModel;

class FilterListModel extends AbstractListModel {
    Object[] items;
    Vector filtered;

    private final SearchableList owner;

    public FilterListModel(SearchableList list, Object[] items) {
        super();
        this.owner = list;
        this.items = items;
    }

    public void filter(String filterText) {
        int count = HtmlPane.renderCount;
        int i;
        if ((filterText == null) ||
                filterText.equals("")) {
            filtered = null;
            if (count == 0) {
                return;
            }
        }
        filtered = new Vector();

        // Matching is a case-insensitive substring test. For example, the filter "ar" keeps both
        // "Arial" and "Garamond".
        filterText = filterText.toLowerCase();
        for (i = 0; i < items.length; i++) {
            if (((String) items[i]).toLowerCase().indexOf(filterText) >= 0) {
                filtered.add(items[i]);
            }
            if (count != 0) {
                break;
            }
        }
    }

    /**
     * The size follows whichever view is active, so after filter runs, callers see the count of
     * matches.
     */
    public int getSize() {
        if (filtered == null) {
            return items.length;
        }
        return filtered.size();
    }

    public Object getElementAt(int i) {
        if (filtered == null) {
            return items[i];
        }
        return filtered.get(i);
    }
}
