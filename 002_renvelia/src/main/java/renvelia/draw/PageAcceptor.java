/*
 * Defines a single yes-or-no check on a book document together with an applet.
 */
package renvelia.draw;

import java.applet.Applet;

public interface PageAcceptor
{
    boolean accept(Book2 bookdocument, Applet applet);
}
