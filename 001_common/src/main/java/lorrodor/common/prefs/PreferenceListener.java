/*
 * Callback that PreferenceStore calls with each event, such as the one sent before saving.
 */
package lorrodor.common.prefs;

import java.util.EventListener;

public interface PreferenceListener extends EventListener {
	public void onChange(PreferenceEvent event);
}
