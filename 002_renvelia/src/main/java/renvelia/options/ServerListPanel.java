/*
 * Shows a header link, a caption, a scrolling single-selection list of server names and a refresh
 * button. Index 0 of the list is always a placeholder meaning no server, followed by the names
 * held in SwfCache. load selects the scene's folder, or the cache's stored value, and falls back
 * to the placeholder. save and saveValue write the chosen name to the scene, to a settings
 * attribute and to the cache. Refreshing uses the license holder as the key for ActivationClient
 * requests, refills the cache and rebuilds the list, keeping the earlier selection when it is
 * still present.
 */
package renvelia.options;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import renvelia.QMainApp;
import renvelia.activation.LicenseManager;
import renvelia.app.SwfCache;
import renvelia.component.UiFactory;
import renvelia.export2.Scene;
import renvelia.remote.ActivationClient;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.StringUtils;

/**
 * Panel that lets the user pick a server from a list, with a button that refreshes the list
 * using the current license holder.
 */
public class ServerListPanel extends JPanel implements RecordEditor {

  private static final String listLabel = Localizer.getInstance().getString("options.servers.list"),
        headerLabel  = Localizer.getInstance().getString("options.servers.header"),
        buttonLabel  = Localizer.getInstance().getString("options.servers.refresh");
  /**
   * The model always starts with the placeholder at index 0, and getSelectedServer and the
   * fallback selections depend on that position.
   */
  private JList serverList;


  public ServerListPanel(int leftAlign) {
    setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    add(UiFactory.createLink(headerLabel, leftAlign), gbc);

    gbc.gridy++;
    gbc.insets.top = UiFactory.getSeparatorSize().height;
    add(UiFactory.createTextArea(listLabel, leftAlign), gbc);

    Object data[] = {
        // the first entry stands for "no server selected"
        decode(""),
        decode(""),
    };
    // This initial two-entry data is replaced straight away by the reloadList call further down.
    serverList = new JList(data);
    serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    gbc.gridy++;
    gbc.insets.top = UiFactory.getSmallGap().height;
    gbc.weightx = 0.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    JScrollPane scrollPane = new JScrollPane(serverList);
    // The small preferred size stops the list from setting the panel's height; the scroll pane
    // grows through weighty 1 and BOTH fill instead.
    scrollPane.setPreferredSize(new Dimension(10, 10));
    add(scrollPane, gbc);

    gbc.gridy++;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = UiFactory.getTinySpacing().height;
    JButton button = new JButton(buttonLabel);
    button.addActionListener(new RefreshListener(this));

    // Runs once serverList exists, filling it from the cache without any network call.
    reloadList();

    add(button, gbc);
  }


  /**
   * Returns null when the placeholder at index 0 is chosen. With no selection the index is -1, and
   * getSelectedValue also yields null.
   */
  public String getSelectedServer() {
    String rv = null;

    if (this.serverList.getSelectedIndex() != 0) {
      return (String) this.serverList.getSelectedValue();
    }
    return rv;
  }


  /**
   * Reload the list of servers from the master list.
   */
  public void reloadList() {
    Vector data = new Vector();

    data.add(decode(""));

    data.addAll(SwfCache.getInstance().getNames());

    this.serverList.setListData(data);
  }


  @Override
  public void load(Scene scene) {
    // The scene's folder wins. The cache's stored value is used only when the folder is null.
    String currentServer = scene.getFolder();
    if (currentServer == null) {
      currentServer = SwfCache.getInstance().getStoredValue();
    }

    serverList.setSelectedValue(currentServer, true);

    // If the name is missing from the list and nothing ends up selected, the placeholder is
    // chosen.
    if (serverList.isSelectionEmpty()) {
      serverList.setSelectedIndex(0);
    }
  }


  @Override
  public void bind(Scene scene) {
    SettingsNode settings = scene.findSettings();
    NodeAttribute attribute = settings.findAttribute(decode(""));
    ProfileManager.updateComponent(attribute, serverList);
  }


  @Override
  public void save(Scene scene) {
    // Only a null selection is skipped, so choosing the placeholder writes its text as the folder.
    String selectedServer = (String) serverList.getSelectedValue();
    if (selectedServer != null) {
      scene.setFolder(selectedServer);
    }
  }


  @Override
  public void saveValue(Scene scene) {
    SettingsNode settings = scene.findSettings();
    String selectedServer = (String) serverList.getSelectedValue();
    if (selectedServer != null) {
      NodeAttribute attribute = settings.findAttribute(decode(""));
      if (attribute != null) attribute.setValue(selectedServer);
      // The cache is updated as well, so a later load with a null folder selects the same server.
      SwfCache.getInstance().storeValue(selectedServer);
    }
  }


  @Override
  public boolean isApplicable(Scene scene) {
    return true;
  }


  private void refreshServers(boolean showErrors) {
    Vector data = new Vector();

    data.add(decode(""));

    // Saved before the list is replaced, so it can be selected again at the end.
    String currentServer = (String) serverList.getSelectedValue();

    final String apiKey = LicenseManager.getInstance().getHolder().trim();

    ActivationClient client;

    // With an empty key no request is made, and the list is rebuilt only from what the cache
    // already holds.
    if (!StringUtils.isEmpty(apiKey)) {
      try {
        // The finally block restores the default cursor on every path.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        client = new ActivationClient(apiKey);

        // The first client's message becomes the key for a second client, whose settings are
        // loaded into the cache first. The first client's own settings follow, and a failure in
        // that second step is not reported.
        final String message = client.getMessage();
        final ActivationClient settingsClient = new ActivationClient(message);
        final Map cameraNames = settingsClient.getSettings();

        SwfCache.getInstance().restore(cameraNames);
        SwfCache.getInstance().loadFiles();

        try {
          final Map settings = client.getSettings();
          SwfCache.getInstance().restore(settings);
          SwfCache.getInstance().loadFiles();
        }
        catch (Exception e) {
          // ignored
        }
      }
      catch (Exception e) {
        setCursor(Cursor.getDefaultCursor());
        // A warning dialog appears only when showErrors is true; either way the list is still
        // rebuilt below.
        if (showErrors) {
          JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
            Localizer.getInstance().getString("options.servers.error"),
            Localizer.getInstance().getString("options.skin"), JOptionPane.WARNING_MESSAGE);
        }
      }
      finally {
        setCursor(Cursor.getDefaultCursor());
      }
    }

    // Reached whether or not the requests ran or failed.
    data.addAll(SwfCache.getInstance().getNames());

    serverList.setListData(data);
    serverList.setSelectedValue(currentServer, true);
    if (serverList.isSelectionEmpty()) {
      serverList.setSelectedIndex(0);
    }
  }

  /**
   * Gives code elsewhere in the package access to the private refresh.
   */
  static void refreshServersOf(ServerListPanel panel, boolean showErrors) {
    panel.refreshServers(showErrors);
  }


  /**
   * Decodes an obfuscated string constant.
   */
  private static String decode(String s) {
    // Each character is XORed with one of five key values picked by its position modulo 5, so
    // applying the method twice returns the input.
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int index = i;
      char c = chars[index];
      int key;
      switch (i % 5) {
        case 0:
          key = 97;
          break;
        case 1:
          key = 7;
          break;
        case 2:
          key = 87;
          break;
        case 3:
          key = 84;
          break;
        default:
          key = 6;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    return new String(chars);
  }

}
