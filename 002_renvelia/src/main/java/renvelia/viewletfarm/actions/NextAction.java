/*
 * Moves the store's display from the current item to the item its getNext returns, and is enabled
 * only while such a next item exists.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;
import lorrodor.common.i18n.Localizer;

public class NextAction extends QueueAction {
	public static NextAction INSTANCE = new NextAction(decode(""));
    
	protected NextAction(String propertyPrefix) {
		super(propertyPrefix);
		setTitle(Localizer.getInstance().getString(decode("")));//$NON-NLS-1$
		setIconKey(decode(""));
	}

	public boolean isAvailable() {
		if (!super.isAvailable()) {
			return false;
		}

		// Requires the store to have a current item, since its next link is read without a null
		// check.
		ViewletItem item = OfferStore.getInstance().getCurrentItem();
		return item.getNext() != null;
	}

	public void actionPerformed(ActionEvent e) {
		OfferStore cache = OfferStore.getInstance();
		ViewletItem item = cache.getCurrentItem();
		ViewletItem nextItem = item.getNext();
		// The null check means a direct call at the last item does nothing.
		if (nextItem != null) {
			cache.showItem(nextItem);
		}
	}
    private static String decode(String value) {
        char xorKey[] = new char[] { '\023', ' ', 'e', 'Z', 'z' };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
