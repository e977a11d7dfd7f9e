package renvelia.options;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import renvelia.component.UiFactory;
import renvelia.export2.Scene;
import lorrodor.common.i18n.Localizer;

/**
 * A card of the options dialog that holds further cards, the timing of the
 * pages and the option tables, and shows the one chosen in its combo box.
 */
public class Settings extends JPanel implements RecordEditor {

	// control flag read throughout the options classes
	static boolean debugMode;

	private final JComboBox listPanel = new JComboBox();
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cardPanel = new JPanel(cardLayout);
	private final Map editors = new HashMap();
	private Scene scene;

	public Settings(int width){
		super(new BorderLayout(0, UiFactory.getSmallGap().height));
		addCard(new ListItem(Localizer.getInstance().getString("options.timing"), "timing", null, 0),
			new TimingOptionsPanel(width));
		addCard(new ListItem(Localizer.getInstance().getString("options.tables"), "tables", null, 1),
			new TablePanel(width));
		listPanel.setRenderer(new ListItemRenderer());
		listPanel.addItemListener(new ChoiceItemListener(this));
		add(listPanel, BorderLayout.NORTH);
		add(cardPanel, BorderLayout.CENTER);
	}

	private void addCard(ListItem item, JComponent card){
		listPanel.addItem(item);
		cardPanel.add(card, item.getKey());
		editors.put(item.getKey(), card);
	}

	private RecordEditor getShownCard(){
		return (RecordEditor)editors.get(((ListItem)listPanel.getSelectedItem()).getKey());
	}

	/** Saves the card that is left to the scene. */
	void deselectCard(JComboBox list, String key){
		((RecordEditor)editors.get(key)).save(scene);
	}

	/** Loads the card that is shown from the scene. */
	void selectCard(JComboBox list, String key){
		((RecordEditor)editors.get(key)).load(scene);
	}

	public void bind(Scene scene){
		this.scene = scene;
		for(Iterator i = editors.values().iterator(); i.hasNext(); )
			((RecordEditor)i.next()).bind(scene);
	}

	public void load(Scene scene){
		getShownCard().load(scene);
	}

	public void save(Scene scene){
		getShownCard().save(scene);
	}

	public void saveValue(Scene scene){
		for(Iterator i = editors.values().iterator(); i.hasNext(); )
			((RecordEditor)i.next()).saveValue(scene);
	}

	public boolean isApplicable(Scene scene){
		for(Iterator i = editors.values().iterator(); i.hasNext(); )
			if(!((RecordEditor)i.next()).isApplicable(scene))
				return false;
		return true;
	}

	static JComboBox getListPanel(Settings settings){
		return settings.listPanel;
	}

	static CardLayout getCardLayout(Settings settings){
		return settings.cardLayout;
	}

	static JPanel getCardPanel(Settings settings){
		return settings.cardPanel;
	}
}
