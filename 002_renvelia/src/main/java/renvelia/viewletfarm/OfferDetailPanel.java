/*
 * Shows the most recent item in OfferStore in a side panel whose CardLayout switches among three
 * cards: "empty", "message" and "detail". The constructor builds all three cards and registers the
 * panel as an OfferStore listener. handleEvent calls refresh for the keys "selection" or
 * "changed"; refresh takes the last item in the store's list and chooses a card, and showMessage
 * or showItemDetail fill that card's components from selectedItem before showing it. The
 * components those show methods write to are fields assigned by createMessagePanel,
 * createDetailPanel and createInfoPanel, so the show methods depend on the constructor having run
 * those builders. The text is built with StringBuffer and set on HtmlPane components, and
 * localized strings and icons come from Localizer.
 */
package renvelia.viewletfarm;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.component.Separator;
import renvelia.component.UiFactory;
import renvelia.component.icon.HtmlPane;
import lorrodor.common.i18n.Localizer;

public class OfferDetailPanel extends JPanel implements Labelled {

	private static final Color backgroundColor = SystemColor.controlHighlight;
	
	/**
	 * The fixed size of 214 by 182 serves as both the preferred and the minimum size, and its
	 * width also sets the width of the message area.
	 */
	private static final Dimension preferredSize = new Dimension(214, 182);	
	
	//Detail panel constants
	private static final String detailsCaption = ""; //$NON-NLS-1$
    private static final String detailsPrefix = ""; //$NON-NLS-1$
    private static final String summaryStart = ""; //$NON-NLS-1$
    private static final String summaryBreak = ""; //$NON-NLS-1$
    private static final String itemSingular = Localizer.getInstance().getString(decode("")); //$NON-NLS-1$
    private static final String itemPlural = Localizer.getInstance().getString(decode("")); //$NON-NLS-1$
    private static final String summaryEnd = ""; //$NON-NLS-1$
    private static final String detailStart = ""; //$NON-NLS-1$
    private static final String noneText = Localizer.getInstance().getString("viewletfarm.detail.noExpiry"); //$NON-NLS-1$
    private static final String lineBreak = ""; //$NON-NLS-1$
    private static final String detailHeading = ""; //$NON-NLS-1$
    private static final String detailClosing = ""; //$NON-NLS-1$
    private static final String attackDefenseSeparator = ""; //$NON-NLS-1$
    private static final String saleEndPattern = ""; //$NON-NLS-1$
    private static final String separatorText = Localizer.getInstance().getString(decode("")); //$NON-NLS-1$

    private static final Icon headerIcon = Localizer.getInstance().getIcon(decode("")); //$NON-NLS-1$
    private static final Icon baseIcon = Localizer.getInstance().getIcon(decode(""));  //-used to calculate imageicon size //$NON-NLS-1$
    private static final Icon defaultIcon = Localizer.getInstance().getIcon(decode("")); //No image available //$NON-NLS-1$
    
    private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(
    	DateFormat.SHORT, DateFormat.SHORT);
    private static NumberFormat numberFormat = null;
    static {
    	numberFormat = NumberFormat.getNumberInstance();
    	numberFormat.setGroupingUsed(true);
    	numberFormat.setMaximumFractionDigits(2);
    }
    
    private static final String sellerIdPattern = ""; //$NON-NLS-1$
    private static final String sellerNamePattern = "";  //$NON-NLS-1$
    private static final String datePattern = ""; //$NON-NLS-1$
	
    private CardLayout cardLayout;
	private JPanel cardPanel;
	private JPanel emptyPanel;
	private JPanel listPanel;
	//components for message view
	private JLabel messageLabel;
	private HtmlPane messageArea;
	
	
	//components for detail view
	private JPanel detailPanel;
	private JLabel thumbnailLabel;
	private JLabel nameLabel;
	private JLabel priceLabel;
	private HtmlPane summaryArea;
	private HtmlPane detailArea;
	
	//data
	private ViewletItem selectedItem;
	
	
	public OfferDetailPanel() {
		super();
		setLayout(new BorderLayout());
		setBackground(backgroundColor);
		setPreferredSize(preferredDimension());
		
		//listen for item selection
		OfferStore.getInstance().addListener(this);
		
		//build panels

		//empty panel
		emptyPanel = new JPanel();
		emptyPanel.setBackground(backgroundColor);
		
		//detail panel
		detailPanel = createDetailPanel();
		
		//message panel
		listPanel = createMessagePanel();
		
		//put the three panels in a card layout
		cardLayout = new CardLayout();
		// These card names must match the strings passed to cardLayout.show in showEmpty,
		// showMessage and showItemDetail; the message card is the panel held in listPanel.
		cardPanel = new JPanel(cardLayout);
		cardPanel.add(listPanel, "message");
		cardPanel.add(detailPanel, "detail");
		cardPanel.add(emptyPanel, "empty");
		
		//add the card stack to this panel
		add(cardPanel, "Center"); //$NON-NLS-1$
		
		//separator lines
		Box decor = new Box(BoxLayout.X_AXIS);
		// Two 1-pixel separators, white and then shadow-colored, placed at North, draw the top
		// edge of the panel.
		decor.add(new Separator(1, Color.WHITE));
		decor.add(new Separator(1, 
				SystemColor.controlShadow));
		add(decor, "North"); //$NON-NLS-1$
		
		//show empty panel
		cardLayout.show(cardPanel, "empty"); //$NON-NLS-1$
		
	}
	
	/**
	 * Layouts that honor the minimum size keep this panel at 214 by 182 or larger.
	 */
	public Dimension getMinimumSize() {
		return preferredSize;
	}
	public Dimension preferredDimension() {
		return preferredSize;
	}
	
	/**
	 * Assigns the messageLabel and messageArea fields, which showMessage writes to later;
	 * messageArea sits in row 1 below the icon and fills the remaining space in both directions.
	 */
	protected JPanel createMessagePanel() {
		//set up the message panel
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(backgroundColor);
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(10,10,0,10);
		
		//header icon
		messageLabel = new JLabel();
		panel.add(messageLabel, gridBagConstraints);
		
		//message area
		gridBagConstraints.gridy++;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		
		messageArea = UiFactory.createLink("", preferredSize.width); //$NON-NLS-1$
		panel.add(messageArea, gridBagConstraints);
		
		return panel;
	}
	/**
	 * The thumbnail sits in column 0 and the info panel in column 1, where weight 1 gives it all
	 * extra space; the info panel's top inset of 24 starts its text lower than the thumbnail.
	 */
	protected JPanel createDetailPanel() {
		//set up the detail panel
		JPanel detailPanel = new JPanel(new GridBagLayout());
		detailPanel.setBackground(SystemColor.controlHighlight);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(10,10,0,10);
		
		//thumbnail
		thumbnailLabel = new JLabel();
		detailPanel.add(thumbnailLabel, gridBagConstraints);
		
		

		JPanel detail = createInfoPanel();
		gridBagConstraints.gridx++;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(24, 0, 0, 0);
		detailPanel.add(detail, gridBagConstraints);
		return detailPanel;
	}
	
	/**
	 * Assigns nameLabel, priceLabel, summaryArea and detailArea. Row 0 holds the name (weight 0.3)
	 * and the price (weight 0.7, rest of the row); row 1 holds a divider line; row 2 holds the
	 * summary (RELATIVE, next to last) and the detail (REMAINDER), which takes the extra space.
	 */
	public JPanel createInfoPanel() {
		 
		//supply the contents of the detail 
		//panel now that the skeleton is in place
		
    	JPanel panel = new JPanel(new GridBagLayout());
    	panel.setBackground(SystemColor.controlHighlight);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.3;
		
		//item name
		nameLabel = new JLabel();
	    nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 12));

		panel.add(nameLabel, gridBagConstraints);
		
		//item price
		gridBagConstraints.gridx++;
		gridBagConstraints.weightx = 0.7;
		// REMAINDER ends row 0 after the price, so the separator starts a new row.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		priceLabel = new JLabel();
	    priceLabel.setFont(priceLabel.getFont().deriveFont(Font.BOLD, 12));

		panel.add(priceLabel, gridBagConstraints);
		
		//separator
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(2,0,0, 20);
		
		JPanel separator = new JPanel();
		// The panel's 1-by-1 preferred size is stretched by the horizontal fill, and its 1-pixel
		// black top border is the line that shows.
		separator.setPreferredSize(new Dimension(1,1));
		separator.setBackground(SystemColor.controlHighlight);
		separator.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black));

		panel.add(separator, gridBagConstraints);
		
		//left hand paragraph - summary 
	    summaryArea = new HtmlPane();
	    summaryArea.setBackground(SystemColor.controlHighlight);
	    summaryArea.setFont(priceLabel.getFont().deriveFont(Font.PLAIN, 11));
	    //no margin
	    summaryArea.setMargin(new Insets(0,0,0,0));
	    gridBagConstraints.gridy = 2;
	    gridBagConstraints.gridx = 0;
	    // With weightx 0, the summary keeps its preferred width and the detail area to its right
	    // absorbs extra width.
	    gridBagConstraints.weightx = 0; 
	    gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
	    gridBagConstraints.insets = new Insets(2,0, 0, 5);
		panel.add(summaryArea, gridBagConstraints);
		
		//right hand paragraph - detail
	    detailArea = new HtmlPane();
	    detailArea.setBackground(SystemColor.controlHighlight);
	    detailArea.setFont(priceLabel.getFont().deriveFont(Font.PLAIN, 11));
	    //no margin
	    detailArea.setMargin(new Insets(0,0,0,0));
	    gridBagConstraints.gridy = 2;
	    gridBagConstraints.gridx = 1;  
	    gridBagConstraints.weightx = 1; 
	    gridBagConstraints.weighty = 1;
	    gridBagConstraints.fill = GridBagConstraints.BOTH;
	    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    gridBagConstraints.insets = new Insets(2,0, 0, 20);
		panel.add(detailArea, gridBagConstraints);
	
		return panel;
	}
	public void refresh() {
		//display the last item in the store:
		//if its a message, display it
		//otherwise, show item detail
		
		boolean fall = ViewletItem.altLayout;
		// The last element is shown; for example, a list of a, b, c displays c. A null or empty
		// list clears selectedItem and shows the empty card.
		LinkedList items = OfferStore.getInstance().getItems();
		if(items == null || items.isEmpty()) {
			selectedItem = null;
		}
		else {
			//pick off last item in list for display
			selectedItem = (ViewletItem) items.getLast();
			if(fall) selectedItem = null;
		}
		if(selectedItem == null) {
			showEmpty();
			if(!fall) return;
		}
		
		// Messages are checked before item detail, so an item that reports both shows the message
		// card; with altLayout unset, each matched branch returns, and an item that is neither a
		// message nor an item detail falls through to the empty card.
		if(selectedItem.isMessage()) {
			showMessage();
			if(!fall) return;
		}
		
		if(selectedItem.isItemDetail()) {
			showItemDetail();
			if(!fall) return;
		}
		
		//failsafe
		showEmpty();
	}
	
	public void showEmpty() {
		cardLayout.show(cardPanel, "empty");
	}
	
	/**
	 * Requires a non-null selectedItem. The title is wrapped in fixed markup, and the subtitle is
	 * added after " - " only when it is non-null and non-empty; for example, title "Welcome" with
	 * subtitle "Day 2" ends in "Welcome… - Day 2".
	 */
	public void showMessage() {
		
		//message text is in the item title
		messageLabel.setIcon(headerIcon);
		StringBuffer sb = new StringBuffer();
		sb.append(decode(""));
		sb.append(selectedItem.getTitle());
		sb.append(decode(""));
		//append subtitle if available
		sb.append(decode(""));
		if(selectedItem.getSubtitle() != null 
				&& selectedItem.getSubtitle().length() > 0) {
			sb.append(" - ").append(selectedItem.getSubtitle());
		}
		messageArea.setText(sb.toString());
		
		//display the message
		cardLayout.show(cardPanel, "message");
	}
	
	public void showItemDetail() {
		
		boolean fall = ViewletItem.altLayout;
		
    	//insert the info from selected offer element
    	
    	Hashtable attributes = selectedItem.getAttributes();
    	// composeIcon draws a default image when the item has no icon, so the thumbnail is never
    	// left blank.
    	Icon icon = selectedItem.getIcon();
    	
    	icon = composeIcon(icon);
    	thumbnailLabel.setIcon(icon);
		nameLabel.setText(selectedItem.getSubtitle());
		// The price is shown with Double.toString, so 5 appears as "5.0".
		priceLabel.setText(Double.toString(selectedItem.getPrice()));
		
	    StringBuffer temp = new StringBuffer();
	    
	    String summary = selectedItem.getSummary();
	    if(summary != null 
	    		&& summary.length() > 0) {
		    temp.append(summary);
		    temp.append(decode(""));
	    }
	    temp.append(decode(""));
	    // These attribute values must be Integer, or the cast throws ClassCastException; a missing
	    // key yields null.
	    Integer attack = (Integer)attributes.get(decode(""));
	    Integer defense = (Integer)attributes.get(decode(""));
	    boolean hasAD = false;
	    // The pair is printed only when both values are present; for example, attack 3 and defense
	    // 5 print 3, then the separator, then 5.
	    if(attack != null && defense != null) {
	    	hasAD = true;
	    	temp.append(attack);
	    	temp.append(attackDefenseSeparator);
	    	temp.append(defense);
	    }
	    Integer quantity = (Integer)attributes.get(decode(""));
		if(quantity != null) {
			//show a separator if there are both a/d and quantity
			if(hasAD) {
				// The extra separator appears only when an attack/defense pair was printed before
				// the quantity.
				temp.append(decode(""));
			}
	    	temp.append(quantity);
	    	temp.append(" "); //$NON-NLS-1$
	    	
	    	// Only quantities above 1 take the plural word; 1, 0 and negative values take the
	    	// singular, so 4 gives the plural and 0 gives the singular. With altLayout set, the
	    	// singular word also follows the plural.
	    	if (quantity.intValue() > 1) {
	    		temp.append(itemPlural);
	    		if(fall) temp.append(itemSingular);
	    	}
	    	else {
	    		temp.append(itemSingular);
	    	}
	    	
		}
	    temp.append(decode(""));
	    summaryArea.setText(temp.toString());

	    
	    //right hand pane is detail constructed from below
	    temp = new StringBuffer();
	    // Each of the two optional attributes adds a Localizer-formatted line only when it is
	    // present in the map.
	    if (attributes != null && attributes.get(decode("")) != null) {
	    	temp.append(Localizer.getInstance().format(decode(""), 
	    			attributes.get(decode(""))));
	    	temp.append(decode(""));
	    }
	    if (attributes != null && attributes.get(decode("")) != null) {
	    	temp.append(Localizer.getInstance().format(decode(""), 
	    			attributes.get(decode(""))));
	    	temp.append(decode(""));
	    }


	    Date date = selectedItem.getDate();
	    // The "sent" line is added only when the item has a date.
	    if (date != null) {
	    	temp.append(Localizer.getInstance().format("viewletfarm.detail.sent",  
	    			date));
	    	temp.append("<br>");
	    }

	    //Check for sale end date
	    if (selectedItem.isOnSale()) {
	    	// Items on sale get an expiry line formatted with getSaleEnd; all other items get the
	    	// localized no-expiry text.
	    	temp.append(Localizer.getInstance().format("viewletfarm.detail.expires", 
	    			(Object)selectedItem.getSaleEnd()));
	    	if(fall) temp.append(noneText);
	    }
	    else {
	    	temp.append(noneText);
	    }
	    detailArea.setText(temp.toString());
	    cardLayout.show(cardPanel, "detail");
	}
	
	/**
	 * The image takes baseIcon's size. The foreground is painted first at offset (11, 26) and
	 * baseIcon is painted over it at (0, 0), so the base frames the thumbnail and any part of the
	 * foreground beyond the base bounds is clipped. A null foreground is replaced by defaultIcon.
	 */
	public Icon composeIcon(Icon foreground) {
	    
		//paint the thumbnail, then the base image over it
	    BufferedImage image = new BufferedImage(baseIcon.getIconWidth(), baseIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
	    Graphics g = image.getGraphics();
	    
	    //if no foreground image was passed in, use the default image
	    if(foreground == null) foreground = defaultIcon;
		foreground.paintIcon(null, g, 11, 26);
		baseIcon.paintIcon(null, g, 0, 0);

	    return new ImageIcon(image);
	}
	
	/**
	 * e.getKey() must be non-null, because equals is called on it; keys other than these two are
	 * ignored.
	 */
	public void handleEvent(FieldEvent e) {
		//refresh when the event carries either of two keys

		if(e.getKey().equals("selection")
				|| e.getKey().equals("changed")) {
			refresh();
		}
		
	}
	/**
	 * The masks differ from those in OfferCellRenderer, so a string encoded for one class does not
	 * decode correctly in the other; for example, index 8 gives 8 % 5 = 3, which selects 0x5e.
	 */
	private static String decode(String source) {
		//each character is XORed with a mask that repeats every five positions
		char[] chars = source.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 0x33;
				break;
			case 1:
				mask = 0x03;
				break;
			case 2:
				mask = 0x62;
				break;
			case 3:
				mask = 0x5e;
				break;
			default:
				mask = 0x45;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars);
	}
	
}
