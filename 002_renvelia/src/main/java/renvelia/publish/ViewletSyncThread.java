/*
 * Extends the login check through verifyViewlet. When the dialog's stored item names a user other
 * than the one entered, and the entered account's plan is 0, it logs out and logs in again with
 * the stored item's link, description and tooltip. It sets result to 3 if that account's plan is
 * also 0.
 */
package renvelia.publish;

import renvelia.viewletfarm.AppException;
import renvelia.viewletfarm.QVFUserAccountInfo;
import renvelia.viewletfarm.ViewletFarmClient;

import lorrodor.common.util.StringUtils;

public class ViewletSyncThread
        extends ViewletLoadThread {

    private final CredentialDialog config;

    protected ViewletSyncThread(CredentialDialog config) {
        super(config);
        this.config = config;
    }

    /**
     * Logs in again with the stored account when the entered one is on the free plan.
     */
    protected void verifyViewlet(ViewletFarmClient client)
            throws AppException {
        String userName = config.getUserName();

        String userId = config.item.getDescription();

        // An empty stored id, or one equal to the entered name, ends the check and leaves result
        // untouched.
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        if (userName.equals(userId)) {
            return;
        }

        QVFUserAccountInfo info = client.getUserAccount();
        if (info.getPlan() != 0) {
            return;
        }

        client.logout();

        client.login(config.item.getLink(),
                config.item.getDescription(),
                config.item.getTooltip());

        QVFUserAccountInfo info2 = client.getUserAccount();
        if (info2.getPlan() == 0) {
            result = 3;
        }
    }
}
