/*
 * Mutable record of one symbol placement built by SwfButtonBuilder, holding transforms, depths,
 * size, frame span, actions and display flags.
 */
package renvelia.swf;

import com.anotherbigidea.flash.movie.Actions;
import com.anotherbigidea.flash.movie.Symbol;
import com.anotherbigidea.flash.movie.Transform;
import com.anotherbigidea.flash.structs.AlphaTransform;

public class PlacementInfo {
    public Symbol symbol;
    public Transform transform;
    public AlphaTransform alphaTransform;
    public int depth;
    public int clipDepth;
    public int width;
    public int height;
    public int start;
    public int end;
    public Actions actions;
    public boolean button;
    public int index;
    public boolean transition;
    public boolean hidden;
    public int colorDepth;
    public boolean masked;
    public int order;

    private final SwfButtonBuilder owner;

    /**
     * start, end and index begin at -1 so unset values can be told apart from real positions; the
     * remaining fields begin at false or 0.
     */
    protected PlacementInfo(SwfButtonBuilder owner) {
        this.owner = owner;
        start = -1;
        end = -1;
        button = false;
        index = -1;
        transition = false;
        hidden = false;
        colorDepth = 0;
        masked = false;
        order = 0;
    }
}
