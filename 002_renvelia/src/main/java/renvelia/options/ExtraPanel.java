package renvelia.options;

import renvelia.export2.Scene;

/**
 * The card of the options dialog with the publisher of the scene: the company
 * and its web address.
 */
public class ExtraPanel extends RecordEditorPanel {

	public ExtraPanel(int labelWidth){
		// The two keys make two fields: fields[0] holds the company and fields[1] the web address.
		super(labelWidth, new String[]{"options.extra.company", "options.extra.url"});
	}

	public void load(Scene scene){
		fields[0].setText(scene.getCompany());
		fields[1].setText(scene.getUrl());
	}

	public void save(Scene scene){
		scene.setCompany(fields[0].getText());
		scene.setUrl(fields[1].getText());
	}
}
