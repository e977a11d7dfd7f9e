/*
 * The error-report service of the service stand-in (see ServiceStandIn): it takes the error reports the
 * program's error dialog sends (lorrodor.common.exception.QExceptionManager.submit) and keeps them, in
 * the order they came, for as long as the stand-in runs. It prints each report as it comes and serves
 * the kept ones, one after the other, as plain text at reports/ below the stand-in's address.
 */
package renvelia.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ReportStandIn {

	static final String NS = "urn:error-report";

	/** The reports taken: each call's parameters by name (vendor, product, build, level, debug, report). */
	final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();

	synchronized Object call(ServiceStandIn.Request request) {
		if (!request.method.equals("submitReport")) {
			throw new IllegalArgumentException("No method " + request.method);
		}
		reports.add(request.params);
		System.out.println("Error report " + reports.size() + " taken:\n" + text(request.params));
		return null;
	}

	/** All reports taken so far, as text. */
	synchronized String list() {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < reports.size(); i++) {
			all.append("Error report ").append(i + 1).append(":\n").append(text(reports.get(i))).append('\n');
		}
		return all.toString();
	}

	private static String text(Map<String, Object> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			text.append(param.getKey()).append(": ").append(param.getValue()).append('\n');
		}
		return text.toString();
	}
}
