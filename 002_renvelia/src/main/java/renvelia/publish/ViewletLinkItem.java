/*
 * Fixed service entry of kind -1, which sorts it before every other item kind defined here. Its
 * name is a localized default, and its link is the authority part of the configured service URL;
 * both are applied in the constructor and again after each load. save removes those two
 * attributes, so only description and tooltip are kept. The title is a localized hint, and edit
 * runs a modal CredentialDialog.
 */
package renvelia.publish;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URI;

import org.jdom.Element;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

public class ViewletLinkItem
extends ViewletItem
{
    public static final String ID = "";
    private static final String DEFAULT_NAME = Localizer.getInstance().getString("publish.list.service");
    private static final String DEFAULT_TITLE = Localizer.getInstance().getString("publish.list.service.hint");
    public static final String   DEFAULT_LINK = "";

    public ViewletLinkItem()
    {
        setName(DEFAULT_NAME);
        // The authority is the part after the scheme and before the path: user info, host and
        // port. URI.create throws IllegalArgumentException if the service URL is malformed.
        setLink(URI.create(SystemInfo.getInstance().getServiceUrl()).getAuthority());
    }

    @Override
    public String getTitle()
    {
        return DEFAULT_TITLE;
    }

    @Override
    public int getKind()
    {
        return -1;
    }

    @Override
    public void load(final Element e)
    {
        // super.load reads name and link from e first. The two lines below then replace them, so
        // stored values for these two attributes never take effect.
        super.load(e);

        setName(DEFAULT_NAME);
        setLink(URI.create(SystemInfo.getInstance().getServiceUrl()).getAuthority());
    }

    @Override
    public void save(final Element e)
    {
        super.save(e);

        // Removal has to follow super.save, because the base classes write name and link;
        // afterwards only description and tooltip remain on e.
        e.removeAttribute("name");
        e.removeAttribute("link");
    }

    @Override
    public boolean edit(Window owner)
    {
        CredentialDialog dlg = null;
        if (owner instanceof Dialog)
            dlg = new CredentialDialog((Dialog) owner, true);
        else if (owner instanceof Frame)
            dlg = new CredentialDialog((Frame) owner, true);
        // The dialog exists only for Dialog or Frame owners; otherwise edit returns false.
        if (dlg != null)
        {
            dlg.loadItem(this);
            if (dlg.showModal())
            {
                dlg.saveItem(this);
                return true;
            }
        }
        return false;
    }


    /**
     * Builds a same-length copy of the input, each character XORed with one of five fixed values
     * chosen by index modulo 5.
     */
    private static String decodeString11(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '-';
                    break;
                case 1:
                    chars[i] ^= 7;
                    break;
                case 2:
                    chars[i] ^= 'C';
                    break;
                case 3:
                    chars[i] ^= 25;
                    break;
                default:
                    chars[i] ^= 'd';
                    break;
            }
        }
        return new String(chars);
    }

}
