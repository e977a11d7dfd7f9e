/*
 * Builds a two-column grid from a list of label keys, one row per key with a label on the left and
 * a stretching text field on the right, and puts glue under the last row to take the spare height
 * so the rows stay at the top. The load method copies six scene properties into fields 0 to 5, and
 * save writes them back in the same order. The bind and saveValue methods do nothing, and
 * isApplicable always returns true.
 */
package renvelia.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renvelia.component.UiFactory;
import renvelia.export2.Scene;
import lorrodor.common.i18n.Localizer;

/**
 * The first card of the options dialog: the document properties of the scene,
 * its title, author, subject, keywords, description and copyright. The fields
 * refuse '<' and '>'.
 */
public class RecordEditorPanel extends JPanel implements RecordEditor {

	/**
	 * Fetched once when the class is loaded and kept as first fetched.
	 */
	private static final String hintText =
		Localizer.getInstance().getString("options.record.hint");
	private static final String titleText =
		Localizer.getInstance().getString("options.record.warning");

	private static final String[] labelKeys = {"options.record.title",
		"options.record.author", "options.record.subject",
		"options.record.keywords", "options.record.description",
		"options.record.copyright"};

	/** One field a label key, in the order of the keys. */
	protected final JTextField[] fields;

	public RecordEditorPanel(int labelWidth){
		this(labelWidth, labelKeys);
	}

	/**
	 * Because load and save index fields 0 to 5, keys must hold at least six entries, or those
	 * calls throw ArrayIndexOutOfBoundsException.
	 */
	protected RecordEditorPanel(int labelWidth, String[] keys){
		super(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		// Set once before the loop, so every row and the glue get the small gap above them.
		c.insets.top = UiFactory.getSmallGap().height;
		fields = new JTextField[keys.length];

		for(int i = 0; i < keys.length; i++){
			c.gridx = 0;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(Localizer.getInstance().getString(keys[i])), c);

			c.gridx = 1;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets.left = UiFactory.getIconGap().width;
			fields[i] = new JTextField(new EditorDocument(this, null), null, 0);
			add(fields[i], c);
			// Reset so that the next row's label starts flush at the left.
			c.insets.left = 0;
			c.gridy++;
		}

		// With six keys the glue lands at gridy 6. It spans both columns, and its weighty of 1
		// takes all the extra height.
		c.gridx = 0;
		c.gridwidth = 2;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		add(Box.createGlue(), c);
	}

	public void bind(Scene scene){
	}

	public void load(Scene scene){
		fields[0].setText(scene.getTitle());
		fields[1].setText(scene.getAuthor());
		fields[2].setText(scene.getSubjectText());
		fields[3].setText(scene.getKeywordsText());
		fields[4].setText(scene.getDescriptionText());
		fields[5].setText(scene.getCopyrightText());
	}

	public void save(Scene scene){
		scene.setTitle(fields[0].getText());
		scene.setAuthor(fields[1].getText());
		scene.setSubject(fields[2].getText());
		scene.setKeywords(fields[3].getText());
		scene.setDescription(fields[4].getText());
		scene.setCopyright(fields[5].getText());
	}

	public void saveValue(Scene scene){
	}

	public boolean isApplicable(Scene scene){
		return true;
	}

	/** The warning shown when '<' or '>' is typed. */
	static String getHintText(){
		return hintText;
	}

	static String getTitleText(){
		return titleText;
	}
}
