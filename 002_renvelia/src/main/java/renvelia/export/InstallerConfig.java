/*
 * Exporter variant that only forwards its Scene to the ReportExporter constructor.
 */
package renvelia.export;

import renvelia.export2.Scene;

public class InstallerConfig extends ReportExporter {

	public static final String TAG = "";
	
	public InstallerConfig(Scene Scene) {
		super(Scene);
	}

}
