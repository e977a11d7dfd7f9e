package renvelia.capture;

import javax.swing.Icon;

/**
 * An entry of the capture target list: a capture type with its icon, title and detail text.
 */
class ListItem {

    private int type;
    private Icon icon;
    private String title;
    private String detail;

    ListItem(int type, Icon icon, String title, String detail) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.detail = detail;
    }

    public int getType() {
        return type;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String toString() {
        return title;
    }
}
