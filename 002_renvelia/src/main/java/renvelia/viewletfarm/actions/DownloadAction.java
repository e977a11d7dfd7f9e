/*
 * Enabled only when exactly one selected item is ready; on use it starts a ShowHistoryTask for
 * that item's key and passes the action itself along.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;
import lorrodor.common.i18n.Localizer;

public class DownloadAction extends QueueAction {

    public DownloadAction(String key) {
        super(key);
        setTitle(Localizer.getInstance().getString(decode("")));
    }
    public static DownloadAction INSTANCE = new DownloadAction(decode(""));

    public boolean isAvailable() {
        if (!super.isAvailable()) {
            return false;
        }

        OfferStore cache = OfferStore.getInstance();
        LinkedList<ViewletItem> selection = cache.getSelection();
        if (selection == null) {
            return false;
        }
        int size = selection.size();
        // Both an empty selection and a multiple selection disable the action.
        if ((size != 1 ) ) {
            return false;
        }

        ViewletItem item = selection.getFirst();
        boolean available = item.isReady();

        return available;
    }

    public void actionPerformed(ActionEvent e) {
        // Rechecking here means a call made while the action is disabled does nothing, and it
        // guarantees that getFirst below finds an element.
        if (!isAvailable()) {
            return;
        }

        OfferStore cache = OfferStore.getInstance();
        LinkedList<ViewletItem> selection = cache.getSelection();

        ViewletItem item = selection.getFirst();

        new  ShowHistoryTask(this, item.getKey()).start();
    }
    private static String decode(String value) {
        // Each character is XORed with the key character at its index modulo five, so decoding the
        // result again with this key gives back the input.
        char xorKey[] = new char[] { '+', '6', '\017', '@', 'r' };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
