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
    public int instanceId;
    public int frameIndex;
    public Actions actions;
    public boolean visible;
    public int nameIndex;
    public boolean locked;
    public boolean hidden;
    public int colorDepth;
    public boolean masked;
    public int order;

    private final SwfButtonBuilder owner;

    protected PlacementInfo(SwfButtonBuilder owner) {
        this.owner = owner;
        instanceId = -1;
        frameIndex = -1;
        visible = false;
        nameIndex = -1;
        locked = false;
        hidden = false;
        colorDepth = 0;
        masked = false;
        order = 0;
    }
}
