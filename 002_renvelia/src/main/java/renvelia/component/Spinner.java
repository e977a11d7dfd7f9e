/*
 * Draws a backdrop icon with one of ten frame icons centered over it, the frame optionally blended
 * at a reduced alpha. The constructor loads the icons through Localizer, sizes the component to
 * the backdrop, takes its starting frame index from OperationRunner and starts an AnimationTask
 * thread. That task changes the displayed state through the static setAlpha and decrementFrame
 * accessors, whose fields paint reads on each repaint.
 */
package renvelia.component;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JComponent;

import renvelia.audio2.OperationRunner;
import lorrodor.common.i18n.Localizer;

public class Spinner extends JComponent
{
    private Icon frame0;
    private Icon frame1;
    private Icon frame2;
    private Icon frame3;
    private Icon frame4;
    private Icon frame5;
    private Icon frame6;
    private Icon frame7;
    private Icon frame8;
    private Icon frame9;
    private Icon backdrop;
    
    private int  frameIndex;
    private float alpha;
    
    private static int FRAME_RATE = 5;
    
    private static float FULL_ALPHA = 1.0f;
    private static float THREE_QUARTER_ALPHA = 0.75f;
    private static float HALF_ALPHA = 0.50f;
    private static float QUARTER_ALPHA = 0.25f;
    private static float NO_ALPHA = 0.0f;
    
    public Spinner()
    {
        setOpaque(false);        
        alpha = FULL_ALPHA;
                
		backdrop = Localizer.getInstance().getIcon(decode(""));
        frame0   = Localizer.getInstance().getIcon(decode(""));
        frame1   = Localizer.getInstance().getIcon(decode(""));
        frame2   = Localizer.getInstance().getIcon(decode(""));
        frame3   = Localizer.getInstance().getIcon(decode(""));
        frame4   = Localizer.getInstance().getIcon(decode(""));
        frame5   = Localizer.getInstance().getIcon(decode(""));
        frame6   = Localizer.getInstance().getIcon(decode(""));
        frame7   = Localizer.getInstance().getIcon(decode(""));
        frame8   = Localizer.getInstance().getIcon(decode(""));
        frame9   = Localizer.getInstance().getIcon(decode(""));
        
        frameIndex = OperationRunner.getPreferredMode();

        // The backdrop alone fixes the component's size, so it must be loaded before this line;
        // frames larger than it are centered with negative offsets.
        Dimension dim = new Dimension(backdrop.getIconWidth(),backdrop.getIconHeight());
        setSize(dim);
        setMaximumSize(dim);
        setPreferredSize(dim);
        
        startFade(frameIndex);
    }
    
    /**
     * Maps steps 1 to 5 to alpha 1.0, 0.75, 0.5, 0.25 and 0.0; any other index gives full alpha.
     */
    public float alphaFor(int index)
    {
    	switch (index)
    	{
    	 case 1  : return FULL_ALPHA;    
    	 case 2  : return THREE_QUARTER_ALPHA;
    	 case 3  : return HALF_ALPHA;
    	 case 4  : return QUARTER_ALPHA;
    	 case 5  : return NO_ALPHA;
    	}
    	
    	return FULL_ALPHA;
    }

    public void startFade(int index)
    {
    	// With FRAME_RATE 5 the delay is 1000 / 5 = 200 ms; each call starts a separate thread.
    	int iDelay = 1000 / FRAME_RATE;
    	new Thread(new AnimationTask(this,index,iDelay)).start();
    }
    
    /**
     * @see JComponent#paint(Graphics)
     */
    public void paint(Graphics g)
    {
        Icon frame = null;
        
        // Indices outside 0 to 9, such as -1 after decrementFrame passes 0, fall back to frame1.
        switch (frameIndex)
        {
        	case 0 : frame = frame0; break;
        	case 1 : frame = frame1; break;
        	case 2 : frame = frame2; break;
        	case 3 : frame = frame3; break;
        	case 4 : frame = frame4; break;
        	case 5 : frame = frame5; break;
        	case 6 : frame = frame6; break;
        	case 7 : frame = frame7; break;
        	case 8 : frame = frame8; break;
        	case 9 : frame = frame9; break;
        	default: frame = frame1; break;
        }      
        Dimension size = getSize();
        
        // Centers the frame, e.g. width 40 and icon width 24 give x = (40 - 24) / 2 = 8.
        int x = (size.width  - frame.getIconWidth())  / 2;
        int y = (size.height - frame.getIconHeight()) / 2;
          
        // The backdrop is painted at the frame's offset and always at the Graphics' existing
        // composite, before any alpha is applied.
        backdrop.paintIcon(null,g,x,y);
                        
		Composite origComposite = null;		
		// At full alpha the composite is left untouched, so nothing needs restoring.
		if (alpha != FULL_ALPHA) 
		{ 
    		origComposite = ((Graphics2D)g).getComposite(); 
    		((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha));
		}                            
        frame.paintIcon(null,g,x,y);            
        // Restores the caller's composite so later painting with this Graphics is not blended.
        if (origComposite != null) ((Graphics2D)g).setComposite(origComposite);
    }
    
    // Accessors used by AnimationTask to change the state of the spinner.
    static float setAlpha(Spinner repeater, float aNewAlpha)
    {
    	repeater.alpha = aNewAlpha;
    	return aNewAlpha;
    }
    
    // Returns the frame index from before the decrement.
    static int decrementFrame(Spinner repeater)
    {
    	// Post-decrement: with frameIndex 3 this returns 3 and leaves 2.
    	return repeater.frameIndex--;
    }
    
    static float getFullAlpha()
    {
    	return FULL_ALPHA;
    }

    // Decodes a resource name masked by XOR with a five-character key.
    private static String decode(String s)
    {   
        char[] c = s.toCharArray();
        // Because each position is XORed with a fixed value, applying decode twice returns the
        // input.
        for (int i = 0, j = c.length; i < j; i++)
	        switch (i % 5) 
	        {
	        	case 0 : c[i] ^= 0x59; break;
	        	case 1 : c[i] ^= 0x69; break;
	        	case 2 : c[i] ^= 0x31; break;
	        	case 3 : c[i] ^= 0x13; break;   
	        	default: c[i] ^= 0x33; break;
	        }
        return new String(c);
    }
}
