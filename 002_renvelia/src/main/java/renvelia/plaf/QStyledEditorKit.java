/*
 * Styled editor kit whose instances all share one static view factory that produces the custom
 * paragraph views.
 */
package renvelia.plaf;

import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

public class QStyledEditorKit
	extends StyledEditorKit
{
    private static final ViewFactory viewFactory=new QStyledEditorKit$QStyledViewFactory();

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }

}
