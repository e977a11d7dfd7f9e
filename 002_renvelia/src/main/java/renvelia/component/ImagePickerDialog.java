/*
 * Lets the user choose between no image and one image from a horizontal strip of thumbnails, and
 * keeps that strip in step with the images stored in a Scene's ScreenshotProject. setProject fills
 * the list from the project's ImageResource items, or with seven bundled logo icons when the
 * lookup finds none. taskFinished appends images returned by a file import, and removeSelected
 * drops entries. Each ImageEntry's flag records whether it is already stored in the project:
 * removed flagged entries are queued in removedItems, and cancel() then deletes those from the
 * project and stores every unflagged entry in it, relabelling and flagging it. selectByName and
 * getSelectedName translate between an image label and the radio and list selection.
 */
package renvelia.component;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.ui.FileImporter;
import renvelia.ui.ImageCache;
import renvelia.ui.ImageItem;

import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

/**
 * Dialog for picking an image from the project's embedded images.
 */
public class ImagePickerDialog
	extends
		OkCancelDialog
	implements
		TaskListener
{
	/**
	 * Localized strings are looked up once, when the class is loaded, and are shared by every
	 * dialog instance.
	 */
	private static final String titleText			= Localizer.getInstance().getString( "imagePicker.title" );
	private static final String headingText			= Localizer.getInstance().getString( "imagePicker.heading" );
	private static final String noneOptionText		= Localizer.getInstance().getString( "imagePicker.none" );
	private static final String listHintText		= Localizer.getInstance().getString( "imagePicker.none.hint" );
	private static final String listOptionText		= Localizer.getInstance().getString( "imagePicker.list" );
	private static final String footerText			= Localizer.getInstance().getString( "imagePicker.list.hint" );
	private static final String addButtonText		= Localizer.getInstance().getString( "imagePicker.add"  );
	private static final String removeButtonText	= Localizer.getInstance().getString( "imagePicker.remove" );

	/**
	 * Thumbnail cell size; createListScroll sizes the viewport from it, five cells wide and one
	 * cell high.
	 */
	private static final Dimension iconSize			= new Dimension( 48, 48 );
	private static final int defaultMode			= 1;
	private static final int listWidth				= 300;

	private static final String emptyText			= "";	
	private static final String blankText			= "";
	/**
	 * Number of bundled logo images that addDefaultIcons adds, loaded as logo1.png through
	 * logo7.png.
	 */
	private static final int maxDefaultIcons		= 7;

	/**
	 * Both radios go into one ButtonGroup, so only one mode is on at a time; getSelectedName reads
	 * the list only when listRadio is selected.
	 */
	private JRadioButton noneRadio;
	private JRadioButton listRadio;
	private JScrollPane listScroll;
	private JList itemList;
	/**
	 * Holds only ImageEntry objects; the casts in selectByName, removeSelected and cancel depend
	 * on nothing else being added.
	 */
	private DefaultListModel listModel;
	/**
	 * Entries removed from the list that were already stored in the project (flag true). cancel
	 * deletes them from the project by label and then empties this vector; setProject also empties
	 * it.
	 */
	private Vector removedItems;
	private FileImporter listener = new FileImporter();
	private JButton addButton;
	private JButton removeButton;
	/**
	 * Null until setProject is called; addDefaultIcons and cancel return early while it is null.
	 */
	private Scene project;



	/**
	 * Constructor.
	 */
	public ImagePickerDialog( Frame parent, boolean modal )
	{
		super( parent, titleText, modal );

		// Set the default mode
		itemList.setSelectedIndex( -1 );
		removedItems = new Vector();
		noneRadio.setSelected( true );
		updateButtons();
		setResizable( true );
	}

	/**
	 * Selects an item on the list.
	 */
	public void selectByName( String name )
	{
		int index;
	
		// A null or empty name means no image, so only the none mode is selected and the list
		// selection is left as it was.
		if ( name != null && name.length() != 0 )
		{
			index = -1;

			// Linear search for the first entry whose label matches exactly; if two entries share
			// a label, the earlier one wins.
			for ( int i = 0, m = listModel.size(); i < m; i++ )
			{
				ImageEntry entry = (ImageEntry) listModel.elementAt( i );
				if ( entry.getLabel().equals(name) )
				{
					index = i;
					break;
				}
			}

			if ( index != -1 )
			{
				listRadio.setSelected( true );
			}
			else
			{
				noneRadio.setSelected( true );
			}
			// If no label matched, index is -1, so the list selection is cleared while the none
			// mode is turned on.
			itemList.setSelectedIndex( index );
			itemList.ensureIndexIsVisible( index );
		}
		else
		{
			noneRadio.setSelected( true );
		}
	}

	/**
	 * Returns the name of the selected item, or null if there is none.
	 */
	public String getSelectedName()
	{
		String name;
		ImageEntry entry;
		// In none mode the list selection is ignored, so a highlighted thumbnail does not count as
		// the choice.
		if ( listRadio.isSelected() )
		{
			entry = (ImageEntry) itemList.getSelectedValue();
			if ( entry == null )
			{
				name = null;
			}
			else
			{
				name = entry.getLabel();
			}
		}
		else
		{
			name = null;
		}
		
		return name;
	}

	/**
	 * Sets the current project and loads its images.
	 */
	public void setProject( Scene newProject )
	{
		// newProject must be non-null because its controller is used right away. Both the list and
		// the pending removals are reset, so earlier additions and removals that cancel never
		// stored are discarded.
		project = newProject;
		listModel.removeAllElements();
		removedItems.removeAllElements();

		// Only an empty result triggers the default icons. Items that are not ImageResource are
		// skipped below, so a result holding only other kinds leaves the list empty.
		List embeddeds = project.getController().getUndoManager().findItems( decode("") );
		if ( embeddeds.isEmpty() )
		{
			// The default icons are flagged false, so cancel stores them in the project as new
			// images.
			addDefaultIcons();
			itemList.setSelectedIndex( -1 );
			return;
		}

		for ( SvgSource embedded : (List<SvgSource>) embeddeds )
		{
			if ( embedded instanceof ImageResource )
			{
				BufferedImage image = ((ImageResource)embedded).getResourceImage();
				// Flag true marks the entry as already stored in the project, so cancel does not
				// load it again.
				listModel.addElement( new ImageEntry(image, embedded.getName(), true) );
			}
		}
		itemList.setSelectedIndex( -1 );
	}

	/**
	 * Adds the built-in default icons to the list.
	 */
	protected void addDefaultIcons()
	{
		// Calling this before setProject adds nothing.
		if ( project == null )
		{
			return;
		}

		for ( int i = 0 ; i < maxDefaultIcons ; i++ )
		{
			// For i = 0 the resource is logo1.png, and for i = 6 it is logo7.png. The entry label
			// below ends in the index 0 to 6.
			String resource = "logo" + ( i + 1 ) + "" + ".png";
			Image image = Localizer.getInstance().getIcon( resource ).getImage();
			BufferedImage bufferedImage = ImageCache.toBufferedImage( image );
			String embeddedName = decode("") + i;
			listModel.addElement( new ImageEntry(bufferedImage, embeddedName, false) );
		}
	}
	
	/**
	 * Creates the main panel for the dialog.
	 */
	protected JComponent createMainPanel ()
	{
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gc = new GridBagConstraints();

		// A group for holding the two radio buttons
		ButtonGroup group = new ButtonGroup();

		// header
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add( UiFactory.createTextArea(headingText, listWidth), gc );

		// none option
		gc.gridy++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.NORTHWEST;
		// This anchor and these insets carry over to later rows because the same constraints
		// object is reused; each following row overrides only what it needs.
		gc.insets = new Insets( UiFactory.getRowGap(), 0, 0, 0 );
		noneRadio = new JRadioButton( noneOptionText );
		noneRadio.addActionListener( new ForwardActionListener(this) );
		panel.add( noneRadio, gc );
		group.add( noneRadio );

		gc.gridy++;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		// Indents the hint text under its radio button.
		gc.insets = new Insets( 0, UiFactory.getRadioButtonIndent(), 0, 0 );
		panel.add( UiFactory.createTextArea( listHintText, listWidth), gc );

		// selected option
		gc.gridy++;
		// Replaces the indent from the previous row with a top gap, so the list radio lines up
		// with the none radio.
		gc.insets = new Insets( UiFactory.getStrutWidth().height, 0, 0, 0 );
		listRadio = new JRadioButton( listOptionText );
		listRadio.addActionListener( new ReloadActionListener(this) );
		panel.add( listRadio, gc );
		group.add( listRadio );

		// selected hint
		gc.gridy++;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets( 0, UiFactory.getRadioButtonIndent(), 0, 0 );
		panel.add( UiFactory.createTextArea( footerText, listWidth), gc );

		// list panel
		gc.gridy++;
		// BOTH fill with weighty 1.0 makes the list panel the only row that grows vertically when
		// the dialog is resized. It keeps the radio indent from the hint row above.
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		panel.add( createListPanel(), gc );

		return panel;
	}

	/**
	 * Creates the panel for the images.
	 */
	protected JPanel createListPanel()
	{
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gc = new GridBagConstraints();

		// list
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets( UiFactory.getSmallGap().height, 0, 0, 0 );
		panel.add( createListScroll(), gc );

		// picker buttons
		gc.gridy++;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets( UiFactory.getRowGap(), 0, 0, 0 );
		panel.add( createButtonsPanel(), gc );

		return panel;
	}

	/**
	 * Creates the scroll pane holding the single row of icons.
	 */
	protected JScrollPane createListScroll()
	{
		listModel = new DefaultListModel();

		itemList = new JList( listModel );
		itemList.setCellRenderer( new ThumbnailRenderer(this) );
		// One visible row with HORIZONTAL_WRAP lays thumbnails out left to right in a single strip
		// that scrolls sideways.
		itemList.setVisibleRowCount( 1 );
		itemList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		itemList.setLayoutOrientation( JList.HORIZONTAL_WRAP );
		itemList.addListSelectionListener( new SelectionSyncListener2(this) );

		// scroll pane that contains the list
		listScroll = new JScrollPane(
				itemList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		int hLines = 5;
		// Preferred viewport is 5 × 48 = 240 pixels wide. Its height is 1 × 48 = 48 pixels, plus
		// the horizontal scrollbar's height, plus 8 pixels, so the bar does not cover the
		// thumbnails.
		int width = hLines * iconSize.width;

		int vLines = 1;
		int height = vLines * iconSize.height;
		height += listScroll.getHorizontalScrollBar().getPreferredSize().height + 8;
		listScroll.setPreferredSize( new Dimension(width, height) );

		return listScroll;
	}

	/**
	 * Buttons for picking an image.
	 */
	protected JPanel createButtonsPanel()
	{
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gc = new GridBagConstraints();

		// pick from disk
		gc.gridx = 0;
		gc.gridy = 0;
		addButton = UiFactory.createButton( addButtonText );
		addButton.addActionListener( new CancelActionListener(this) );
		panel.add( addButton, gc );

		// remove
		gc.gridx++;
		gc.insets = new Insets( 0, UiFactory.getRowGap(), 0, 0 );
		removeButton = UiFactory.createButton( removeButtonText );
		removeButton.addActionListener( new ActionTargetListener(this) );
		panel.add( removeButton, gc );

		// horizontal glue
		gc.gridx++;
		// The glue takes the spare width, which keeps both buttons left-aligned.
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add( Box.createGlue(), gc );

		return panel;
	}

	/**
	 * Starts importing image files, reporting to this dialog.
	 */
	protected void registerListener()
	{
		// Passes the dialog as the TaskListener, so the imported images arrive through
		// taskFinished.
		listener.importFiles( this );
	}

	/**
	 * Ignored.
	 */
	public void taskStarted( TaskEvent event )
	{
	}

	/**
	 * Adds images to the component.
	 */
	public void taskFinished( TaskEvent event )
	{
		// The result must be a Vector of ImageItem. A null or empty result leaves the list and the
		// selection unchanged.
		Vector items = (Vector) event.getResult();
		if ( items == null || items.size() == 0 )
		{
			return;
		}

		// The size before appending is the index of the first new entry. With 3 entries and 2
		// imports, index 3 is selected and scrolled into view.
		int lastOldIndex = listModel.getSize();
		for ( int i = 0 ; i < items.size() ; i++ )
		{
			ImageItem item = (ImageItem) items.elementAt( i );
			// Imported entries are labelled with the file's absolute path and flagged false until
			// cancel stores them.
			listModel.addElement( new ImageEntry(item.getImage(), item.getFile().getAbsolutePath(), false) );
		}
		itemList.setSelectedIndex( lastOldIndex );
		itemList.ensureIndexIsVisible( lastOldIndex );
	}
	
	/**
	 * Removes the image currently selected on the list.
	 */
	protected void removeSelected()
	{
		ImageEntry entry = (ImageEntry) itemList.getSelectedValue();
		if ( entry == null )
		{
			return;
		}

		int index = itemList.getSelectedIndex();
		listModel.removeElementAt( index );
		// Only entries already stored in the project need deleting later; unflagged ones exist
		// only in the list and are simply dropped.
		if ( entry.isFlag() )
		{
			removedItems.addElement( entry );
		}

		// Select the item under the removed one
		if ( index >= listModel.size() )
		{
			index = listModel.size() - 1;
		}
		if ( index >= 0 && index < listModel.size() )
		{
			itemList.setSelectedIndex( index );
			itemList.ensureIndexIsVisible( index );
		}
		
		if ( listModel.isEmpty() )
		{
			updateButtons();
		}
	}

	/**
	 * Enables and disables the buttons to match the selected mode.
	 */
	private void updateButtons()
	{
		// Both buttons are enabled only in list mode, whatever the list holds.
		if ( noneRadio.isSelected() )
		{
			addButton.setEnabled( false );
			removeButton.setEnabled( false );
		}
		else
		{
			addButton.setEnabled( true );
			removeButton.setEnabled( true );
		}
	}

	/**
	 * Removes the deleted items from the project's resources and adds the
	 * new images that are not yet part of it.
	 */
	public void cancel()
	{
		// Without a project nothing is synced, and super.cancel() is skipped as well.
		if ( project == null )
		{
			return;
		}

		// Remove the deleted items from the resource list
		ScreenshotProject document = project.getController().getUndoManager();
		// Each removed entry is looked up in the project by its label and deleted from the
		// project's items.
		for ( int i = 0 ; i < removedItems.size() ; i++ )
		{
			String label = ( (ImageEntry) removedItems.elementAt( i ) ).getLabel();
			document.removeItem( document.getItem(label) );
		}
		removedItems.removeAllElements();

		// Add the new images
		for ( int i = 0, m = listModel.size(); i < m; i++ )
		{
			ImageEntry entry = (ImageEntry) listModel.elementAt( i );
			if ( entry.isFlag() )
			{
				continue;
			}
			
			String label = document.loadImageWithName( entry.getImage(), decode(""), "png" ).getName();
			entry.setLabel( label );
			entry.setFlag( true );
		}

		super.cancel();
	}

	/**
	 * Provides visibility for the anonymous list listener.
	 */
	static void refreshButtons( ImagePickerDialog dialog )
	{
		dialog.updateButtons();
	}

	/**
	 * Provides visibility for the anonymous visibility listener.
	 */
	static JRadioButton getListRadio( ImagePickerDialog dialog )
	{
		return dialog.listRadio;
	}

	/**
	 * Provides visibility for the anonymous callback.
	 */
	static Dimension getIconSize()
	{
		return iconSize;
	}
	
	/**
	 * Returns a string of the same length as key, with each character XORed with the key table
	 * entry at its index modulo the table length.
	 */
	private static String decode( String key )
	{
		final char[] KEY =
			{ 0x43,  0x4c, 0x54, 0x69, 
			  0x38 };
		
		char[] chars = key.toCharArray();
		int keyIndex;
		for ( int i = 0, m = chars.length; i < m; i++ )
		{
			keyIndex = i % KEY.length;
			chars[i] = (char) ( chars[i] ^ KEY[keyIndex] );
		}
		return new String( chars );
	}
}
