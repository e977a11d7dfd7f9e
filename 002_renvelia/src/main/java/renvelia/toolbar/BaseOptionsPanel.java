/*
 * Builds a toolbar of option controls for a LinkEdge handler: action buttons, two combo boxes with
 * the same three item texts, two number spinners and a time-limit combo. Each control sits in a
 * transparent horizontal panel with an icon label. The constructor runs buildComponents, which
 * calls configure first and then adds the controls in a fixed order. Subclasses override both
 * methods to place extra buttons before or after this layout. setActionHandler copies the
 * handler's start index, count, start and end kinds and duration into the controls while the
 * updating flag is set, and isUpdating exposes that flag to package code.
 */
package renvelia.toolbar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import renvelia.command.UndoableAction;
import renvelia.command.actions2.BackgroundColorAction;
import renvelia.command.actions2.VisibilityToggleAction;
import renvelia.command.actions2.FlagToggleAction;
import renvelia.command.actions2.ForegroundColorAction;
import renvelia.command.actions2.InsertImageAction;
import renvelia.command.actions2.OptionsAction;
import renvelia.command.actions2.PropertiesAction;
import renvelia.command.actions2.ReplaceImageAction;
import renvelia.edit.link.LinkEdge;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

public class BaseOptionsPanel extends CommandToolBar {
	
	/**
	 * The localized texts are looked up once, when the class is initialized, and are shared by
	 * every instance and every subclass.
	 */
	protected static final String extraText = Localizer.getInstance().getString(xorDecode(""));
	protected static final String firstToolTipText = Localizer.getInstance().getString("clickZone.tries");
	
	//Combo box Items
	protected static final String firstItemText = Localizer.getInstance().getString("clickZone.textBox");
	protected static final String secondItemText = Localizer.getInstance().getString("clickZone.image");
	protected static final String thirdItemText = Localizer.getInstance().getString("clickZone.none");

	//Tool Tip texts
	protected static final String firstComboTip = Localizer.getInstance().getString("clickZone.hit");
	protected static final String secondComboTip = Localizer.getInstance().getString("clickZone.miss");
	protected static final String secondSpinnerTip = Localizer.getInstance().getString("clickZone.score");
	protected static final String percentComboTip = Localizer.getInstance().getString("clickZone.timeLimit");
	
	/**
	 * Created on the first getInstance call and returned on every later call; each subclass keeps
	 * its own instance in a separate field.
	 */
	private static BaseOptionsPanel instance = null;
	public static BaseOptionsPanel getInstance() {
		if (instance == null) {
			instance = new BaseOptionsPanel(Localizer.getInstance().getIcon(xorDecode("")));
		}
		return instance;
	}
	
	protected JComboBox firstCombo;
	protected JComboBox secondCombo;
	
	/**
	 * Hold the indices last read from the handler's start and end kinds in setActionHandler.
	 */
	protected int firstIndex = 0;
	protected int secondIndex = 0;
	protected JSpinner firstSpinner;
	protected JSpinner secondSpinner;
	protected JComboBox percentCombo;
	
	/**
	 * True only while setActionHandler writes handler values into the controls, so isUpdating can
	 * tell those changes apart from changes the user makes.
	 */
	private boolean updating = false;
	
	/**
	 * buildComponents runs here, before any subclass field initializers. A subclass field that an
	 * overridden buildComponents assigns must have no explicit initializer, or the initializer
	 * resets it afterwards.
	 */
	protected BaseOptionsPanel(ImageIcon icon) {
		super(icon, 1);

		this.buildComponents();
	}
	
	/**
	 * The order of calls here sets the left-to-right order in the toolbar. configure runs first,
	 * so an override can prepare state before any control exists.
	 */
	protected void buildComponents() {
		this.configure();

		addComponent(OptionsAction.instance.createMenuComponent());
		this.buildFirstCombo();

		addComponent(BackgroundColorAction.instance.createMenuComponent());
		addComponent(ReplaceImageAction.instance.createMenuComponent());
		this.addSpacer();
		addComponent(PropertiesAction.instance.createMenuComponent());

		this.buildSecondCombo();

		addComponent(ForegroundColorAction.instance.createMenuComponent());
		addComponent(InsertImageAction.instance.createMenuComponent());
		this.addSpacer();

		this.buildFirstSpinner();
		this.addSpacer();
		this.buildSecondSpinner();
		this.addSpacer();
		this.buildPercentCombo();
	}

	protected void configure() {
	}
	
	protected void buildFirstCombo() {
		String labels[] = {
				firstItemText, secondItemText, thirdItemText
		};
		
		// Holds the same three item texts as the second combo. Its item listener is attached only
		// after the panel is in the toolbar.
		this.firstCombo = new JComboBox(labels);
		
		JPanel panel = new JPanel();
		
		panel.setOpaque(false);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		JLabel label = new JLabel(Localizer.getInstance().getIcon(xorDecode("")));
		label.setOpaque(false);
		
		label.setToolTipText(firstComboTip);

		panel.add(label);
		
		// The combo's width comes from this single prototype value rather than from measuring each
		// item.
		this.firstCombo.setPrototypeDisplayValue(CommonUtils.xPlaceholder(labels));
		
		// Not focusable, so choosing an item does not take keyboard focus away from other
		// components.
		this.firstCombo.setFocusable(false);

		this.firstCombo.setToolTipText(firstComboTip);
		
		panel.add(this.firstCombo);

		addComponent(panel);
		
		this.firstCombo.addItemListener(new ModeComboListener(this));
	}
	
	protected void buildSecondCombo() {
		String labels[] = {
				firstItemText, secondItemText, thirdItemText
		};
		
		this.secondCombo = new JComboBox(labels);
		
		JPanel panel = new JPanel();
		
		panel.setOpaque(false);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		JLabel label = new JLabel(Localizer.getInstance().getIcon(xorDecode("")));
		label.setOpaque(false);
		
		label.setToolTipText(secondComboTip);

		panel.add(label);

		this.secondCombo.setPrototypeDisplayValue(CommonUtils.xPlaceholder(labels));
		
		this.secondCombo.setFocusable(false);

		this.secondCombo.setToolTipText(secondComboTip);

		panel.add(this.secondCombo);

		addComponent(panel);
		
		this.secondCombo.addItemListener(new SecondaryComboListener(this));
	}

	protected void buildFirstSpinner() {
		JPanel panel = new JPanel();
		
		panel.setOpaque(false);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		JLabel label = new JLabel(Localizer.getInstance().getIcon(xorDecode("")));
		label.setOpaque(false);
		
		label.setToolTipText(firstToolTipText);

		panel.add(label);
		
		panel.add(Box.createHorizontalStrut(2));

		// Starts at 3 and accepts whole numbers from 1 to 99 in steps of 1. setActionHandler later
		// replaces the value with the handler's start index.
		this.firstSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 99, 1));
		this.firstSpinner.setToolTipText(firstToolTipText);
		this.firstSpinner.setEditor(new JSpinner.NumberEditor(this.firstSpinner, xorDecode("")));
		this.firstSpinner.addChangeListener(new WidthSpinnerListener(this));
		
		panel.add(this.firstSpinner);

		addComponent(panel);
	}
	
	protected void buildSecondSpinner() {
		JPanel panel = new JPanel();
		
		panel.setOpaque(false);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		JLabel label = new JLabel(Localizer.getInstance().getIcon(xorDecode("")));
		label.setOpaque(false);
		
		label.setToolTipText(secondSpinnerTip);

		panel.add(label);

		panel.add(Box.createHorizontalStrut(2));

		// Starts at 0 and accepts 0 to 99. setActionHandler replaces the value with the handler's
		// count.
		this.secondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
		this.secondSpinner.setToolTipText(secondSpinnerTip);
		this.secondSpinner.setEditor(new JSpinner.NumberEditor(this.secondSpinner, xorDecode("")));
		this.secondSpinner.addChangeListener(new HeightSpinnerListener(this));

		panel.add(this.secondSpinner);

		addComponent(panel);
	}
	
	private void addExtraCommands() {
		addComponent(FlagToggleAction.INSTANCE.createMenuComponent());
		addComponent(VisibilityToggleAction.instance.createMenuComponent());
	}	
	
	protected void buildPercentCombo() {
		int i = CommandToolBar.flowFlag;
		JPanel panel = new JPanel();
		
		panel.setOpaque(false);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		JLabel label = new JLabel(Localizer.getInstance().getIcon(xorDecode("")));
		label.setOpaque(false);
		
		label.setToolTipText(percentComboTip);

		panel.add(label);

		panel.add(Box.createHorizontalStrut(2));

		// Entry 0 is the shared "none" text. The other entries are second counts written as the
		// number followed by "s", which is the exact form setActionHandler builds when it matches
		// the handler's duration.
		String labels[] = {
				thirdItemText,
				"5s",
				"10s",
				"15s",
				"20s",
				"30s",
				"45s",
				"60s",
				"90s",
				"120s"
		};

		this.percentCombo = new JComboBox(labels);
		this.percentCombo.setPrototypeDisplayValue(CommonUtils.xPlaceholder(labels));
		this.percentCombo.setFocusable(false);

		this.percentCombo.setToolTipText(percentComboTip);

		panel.add(this.percentCombo);

		this.percentCombo.addItemListener(new ZoomComboListener(this));

		addComponent(panel);
		
		if (UndoableAction.buttonCount !=0 ) {
			i++;
			CommandToolBar.flowFlag = i;
		}
	}
	
	/**
	 * Writes the handler's values into the controls while updating is set. Every control except
	 * percentCombo is skipped when it is null.
	 */
	public void setActionHandler(MenuHost menuHandler) {
		super.setActionHandler(menuHandler);
		
		this.updating = true;
		
		if (this.firstSpinner != null) {
			this.firstSpinner.setValue(new Integer(this.getOptions().getStartIndex()));
		}

		if (this.secondSpinner != null) {
			this.secondSpinner.setValue(new Integer(this.getOptions().getCount()));
		}

		this.firstIndex = this.getOptions().getStartKind();

		if (this.firstCombo != null) {
			this.firstCombo.setSelectedIndex(this.firstIndex);
		}

		this.secondIndex = this.getOptions().getEndKind();

		if (this.secondCombo != null) {
			this.secondCombo.setSelectedIndex(this.secondIndex);
		}

		// Multiplies the duration by 25, divides by 1000 and truncates. For example, 1200 gives 30
		// and selects "30s", while 100 gives 2 and takes the index-0 branch below.
		int i = (int)(this.getOptions().getDuration() * 25L / 1000.0D);

		if (i < 5) {
			this.percentCombo.setSelectedIndex(0);
			if (CommandToolBar.flowFlag == 0) {
				this.updating = false;
				return;
			}
		}

		Integer j = new Integer(i);

		// A text that is not among the items, such as "25s" from a duration of 1000, leaves the
		// selection unchanged, because the combo is not editable.
		this.percentCombo.setSelectedItem(new StringBuffer().append(j.toString()).append("s").toString());
		
		this.updating = false;
	}
	
	/**
	 * Casts the inherited handler, so a handler that is not a LinkEdge makes this method, and
	 * therefore setActionHandler, throw ClassCastException.
	 */
	public LinkEdge getOptions() {
		return (LinkEdge)getActionHandler();
	}

	static boolean isUpdating(BaseOptionsPanel basePanel) {
		return basePanel.updating;
	}
	
    // Decodes a literal XOR-encoded with a repeating five-value key.
    private static String xorDecode(String s) {
        final char[] chars = s.toCharArray();
        final int len = chars.length;

        for (int i = 0; i < len; i++) {
            final int pos = i;
            final char ch = chars[pos];
            // The key value repeats with position, so the sixth character uses the same value as
            // the first.
            final int rem = i % 5;

            final int maskPart;
            switch (rem) {
                case 0:
                    maskPart = 0x7D;
                    break;
                case 1:
                    maskPart = 0x22;
                    break;
                case 2:
                    maskPart = 0x65;
                    break;
                case 3:
                    maskPart = 0x03;
                    break;
                case 4:
                default:
                    maskPart = 0x2F;
                    break;
            }

            // XOR with the same value twice cancels out, so running this routine on its own output
            // gives back the input.
            chars[pos] = (char) (ch ^ maskPart);
        }

        return new String(chars);
    }
}
