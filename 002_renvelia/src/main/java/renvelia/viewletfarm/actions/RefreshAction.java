/*
 * Reloads the store's current item by clearing its content and handing it to LoadAction's
 * loadItem.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;
import lorrodor.common.i18n.Localizer;

public class RefreshAction extends QueueAction {

	public static RefreshAction INSTANCE = new RefreshAction("viewletfarm.refresh");

	protected RefreshAction(String propertyPrefix) {
		super(propertyPrefix);

		setTitle(Localizer.getInstance().getString("viewletfarm.refresh"));
		setIconKey(decode(""));
    }

	public void actionPerformed(ActionEvent e) {
		OfferStore store = OfferStore.getInstance();
		// There must be a current item, because the result is used directly.
		ViewletItem item = store.getCurrentItem();

		// drop the loaded content so that loadItem fetches it again
		item.clearContent();
		// If a load is still pending for the item, loadItem starts nothing, so only the clearing
		// takes effect.
		LoadAction.INSTANCE.loadItem(item);
	}
    private static String decode(String value) {
        char xorKey[] = new char[] { '1', 'T', 'G', '4', 'V' };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
