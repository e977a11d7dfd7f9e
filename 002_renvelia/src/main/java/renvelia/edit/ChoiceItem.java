/*
 * Holds one selectable choice: a key, a display name looked up in the Localizer under the map
 * prefix joined to the id, and a scale starting at defaultScale. toString returns that display
 * name, so Swing lists and combo boxes show the localized text.
 */
package renvelia.edit;

import lorrodor.common.i18n.Localizer;

public class ChoiceItem {
    public final static double defaultScale = 1.0;
    private String key;
    private String displayName;
    /**
     * Only setScale changes this; ChoiceList sets it to 0.0 for its first entry.
     */
    private double scale = defaultScale;

    public ChoiceItem(String map, String id){
        key = id;
        displayName = Localizer.getInstance()
          .getString((map + id));
    }
    
    public String toString(){
        return displayName;
    }
    
    public String getKey(){
        return key;
    }
    
    public double getScale(){
        return scale;
    }
    
    public void setScale(double s){
        scale = s;
    }
}
