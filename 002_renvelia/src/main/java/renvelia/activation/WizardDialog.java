package renvelia.activation;

import java.awt.Frame;

import renvelia.wizard.ParentWindow;

import lorrodor.common.i18n.Localizer;

/**
 * The licence wizard: a page telling where keys come from, a page to type the
 * key, and a page that registers the key with the licence server and shows its
 * answer.
 */
public class WizardDialog extends ParentWindow {
	private static final int pageWidth = 380;
	private static final String linkStep = "link";
	private static final String codeStep = "code";
	private static final String progressStep = "progress";
	private PageView codePage;

	public WizardDialog(Frame owner) {
		super(owner, Localizer.getInstance().getString("license.wizard.title"), null, true);
	}

	protected void createSteps() {
		addStep(linkStep, new LinkPage(this, pageWidth));
		codePage = new PageView(pageWidth);
		addStep(codeStep, codePage);
		addStep(progressStep, new ProgressPage(this, pageWidth));
	}

	public void open() {
		setVisible(true);
	}

	/** Goes back to the page where the key is typed. */
	public void showMainCard() {
		showStep(codeStep);
	}

	String getInputCode() {
		return codePage.getInputCode();
	}
}
