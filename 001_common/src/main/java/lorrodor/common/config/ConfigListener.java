/*
 * Callback interface whose onChange method receives a ConfigEvent.
 */
package lorrodor.common.config;

import java.util.EventListener;

public interface ConfigListener extends EventListener {
	public void onChange(ConfigEvent event);
}
