/*
 * Table model over ViewletItem rows with eight columns: name, description, a two-count rating, a
 * feedback total with a label, then size, date, expiry text and numeric rating. The last four are
 * filled only for published items; unpublished items and missing statistics produce empty strings
 * rather than errors.
 */
package renvelia.viewletfarm;

import java.util.Hashtable;
import java.util.Vector;

class ItemTableModel extends VectorTableModel {

    /**
     * Supplies the date formatter used for column 5.
     */
    private final ViewletTablePanel owner;

    public ItemTableModel(ViewletTablePanel owner, Vector rows, Vector columns) {
        super(rows, columns);
        this.owner = owner;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ViewletItem item = (ViewletItem) getRows().get(rowIndex);
        switch (columnIndex) {
            case 0: // '\0'
                return item.getName();

            case 1: // '\001'
                return item.getDescription();

            case 2: // '\002'
                Hashtable counts = item.getStatistics();
                if (counts == null) {
                    return "";
                }
                // Both counts are read from the statistics table under decoded keys, and each
                // stored value must be an Integer or the cast throws.
                Integer up = (Integer) counts.get(decode(""));
                Integer down = (Integer) counts.get(decode(""));
                StringBuffer rating = new StringBuffer();
                // If either count is missing the cell stays empty; otherwise the up count is
                // appended before the down count.
                if (up != null && down != null) {
                    rating.append(up);
                    rating.append("");
                    rating.append(down);
                }
                return rating.toString();

            case 3: // '\003'
                Hashtable feedbackCounts = item.getStatistics();
                if (feedbackCounts == null) {
                    return "";
                }
                Integer feedbackTotal = (Integer) feedbackCounts.get(decode(""));
                if (feedbackTotal == null) {
                    return "";
                }
                StringBuffer temp = new StringBuffer();
                temp.append(feedbackTotal);
                temp.append(" ");
                // Totals above 1 append getTooltipText and totals of 1 or less, including 0,
                // append getEmptyText. Example: 3 gives "3 " followed by the tooltip text.
                if (feedbackTotal.intValue() > 1) {
                    temp.append(ViewletTablePanel.getTooltipText());
                    if (ViewletItem.DEBUG) {
                        temp.append(ViewletTablePanel.getEmptyText());
                    }
                } else {
                    temp.append(ViewletTablePanel.getEmptyText());
                }
                return temp.toString();

            case 4: // '\004'
                if (item.isPublished()) {
                    StringBuffer size = new StringBuffer();
                    // Example: a size of 120 becomes "120 KB".
                    size.append(item.getSize());
                    size.append(" KB");
                    return size.toString();
                }
                return "";

            case 5: // '\005'
                if (item.isPublished()) {
                    return ViewletTablePanel.getDateFormat(owner).format(item.getDate());
                }
                return "";

            case 6: // '\006'
                if (item.isPublished()) {
                    // Items with an expiration get the localized expiry message formatted with
                    // that value; other published items get getTitleText.
                    if (item.hasExpiration()) {
                        return lorrodor.common.i18n.Localizer.getInstance().format("viewletfarm.table.expiry", (Object) item.getExpiration());
                    }
                    return ViewletTablePanel.getTitleText();
                }
                return "";

            case 7: // '\007'
                if (item.isPublished()) {
                    // Unlike the other columns, this cell returns a Double rather than text.
                    return Double.valueOf(item.getRating());
                }
                return "";
        }

        // Column indexes outside 0 to 7 fall through to an empty string.
        return "";
    }

    // Decodes obfuscated string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0, iSize = chars.length; i < iSize; i++) {
            // Same XOR scheme as the other decode methods, but with its own five values, so its
            // results differ from theirs for the same input.
            chars[i] ^= (char) (i % 5 == 0 ? 116 : i % 5 == 1 ? 63 : i % 5 == 2 ? 14 : i % 5 == 3 ? 15 : 56);
        }
        return new String(chars);
    }
}
