/*
 * HTML editor kit whose instances all share one static factory, so every view tree uses the custom
 * paragraph view.
 */
package renvelia.plaf;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

@SuppressWarnings("serial")
public class QHTMLEditorKit
	extends HTMLEditorKit
{
    private static final ViewFactory viewFactory = new QHTMLEditorKit$QHTMLFactory();

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }

}
