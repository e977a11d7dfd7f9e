package renvelia.ui2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import renvelia.activation.Config;
import renvelia.activation.EditionListener;
import renvelia.activation.LicenseManager;
import renvelia.app.SettingsManager;
import renvelia.command.DocumentCommand;
import renvelia.command.LaunchAction;
import renvelia.command.QExitCommand;
import renvelia.command.ScreenshotAction;
import renvelia.command.UndoableAction;
import renvelia.command.publish.ClearCommand;
import renvelia.component.BasePanel;
import renvelia.component.UiFactory;
import renvelia.component.icon.AntialiasedLabel;
import renvelia.component.icon.HtmlPane;
import renvelia.publish.PublishManager;
import renvelia.publish.ViewletLinkItem;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.ui.LinkHandler;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.StringUtils;

public class HomePanel extends BasePanel implements EditionListener, ActionListener {

    private static Logger log = LogManager.getLogger(unscramble(""));

    private static final Border buttonBorder = new EmptyBorder(7, 10, 10, 7);

    private static final String panelName = Localizer.getInstance().getString(unscramble(""));

    private static final Font titleFont = new Font(UiFactory.getInstance().getFontFamily(), Font.BOLD, 14);

    private static final Color subtitleColor = new Color(115, 119, 130);

    private static final int textWidth = 580;

    private JLabel statusLabel;

    private ButtonPanel primaryButton;

    private ButtonPanel secondaryButton;

    private ButtonPanel tertiaryButton;

    private ButtonPanel optionalButton;

    private ButtonPanel exitButton;

    private Font labelFont = UIManager.getFont("Label.font").deriveFont(12F);

    public static boolean advancedMode = false;

    public HomePanel() {
        JComponent header = createHeader();
        JComponent buttonBar = createButtonBar();

        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        add(header, constraints);

        constraints.gridy++;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(5, 20, 20, 20);

        if (SettingsManager.getInstance().getSettings().getPrimary().equalsIgnoreCase(unscramble(""))) {
            add(createNoticePane(), constraints);
            if (advancedMode) {
                add(createContentPane(), constraints);
            }
        } else {
            add(createContentPane(), constraints);
        }

        constraints.gridy++;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(buttonBar, constraints);

        Config.addEditionListener(this);
    }

    protected JComponent createHeader() {

        // header image, fixed to its preferred size
        JLabel title = new JLabel(Localizer.getInstance().getIcon(unscramble("")));
        Dimension imageDims = title.getPreferredSize();
        title.setPreferredSize(imageDims);
        title.setMinimumSize(imageDims);
        title.setBounds(0, 0, imageDims.width, imageDims.height);
        title.addMouseListener(new CtrlClickListener(this));

        statusLabel = new AntialiasedLabel(Config.getStatusText());
        statusLabel.setFont(titleFont);
        Dimension labelDims = statusLabel.getPreferredSize();
        statusLabel.setBounds(0, 60, imageDims.width - 36, labelDims.height);
        statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        statusLabel.setForeground(subtitleColor);

        // pane contains both image/title and statusLabel
        JLayeredPane header = new JLayeredPane();
        header.add(title, new Integer(0));
        header.add(statusLabel, new Integer(1));
        header.setPreferredSize(imageDims);
        header.setMinimumSize(imageDims);
        return header;
    }

    protected JComponent createContentPane() {

        boolean isTimeToChange = advancedMode;
        JPanel content = new JPanel(new GridBagLayout());
        content.setBackground(Color.WHITE);
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        content.add(createTitleLabel(Localizer.getInstance().getString(unscramble(""))), constraints);

        constraints.gridy++;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;

        content.add(createTextLabel(Localizer.getInstance().getString(unscramble(""))), constraints);
        constraints.gridy++;
        content.add(createTextLabel(Localizer.getInstance().getString(unscramble(""))), constraints);

        String productDescription = Localizer.getInstance().getString(unscramble(""));
        if (!StringUtils.isEmpty(productDescription)) {
            String productLink = Localizer.getInstance().getString(unscramble(""));

            constraints.gridy++;
            constraints.insets.top = 10;
            content.add(createLinkLabel(productDescription, productLink), constraints);
            constraints.insets.top = 0;
            constraints.gridy++;
            content.add(createTextLabel(Localizer.getInstance().getString(unscramble(""))), constraints);
            constraints.gridy++;
            content.add(createTextLabel(Localizer.getInstance().getString(unscramble(""))), constraints);
        }

        constraints.gridy++;
        constraints.insets.top = 10;
        content.add(createHeadingLabel(Localizer.getInstance().getString(unscramble(""))), constraints);
        constraints.insets.top = 0;
        constraints.gridy++;

        content.add(createClickableLabel(Localizer.getInstance().getString(unscramble("")), unscramble("")), constraints);

        constraints.gridy++;
        content.add(createClickableLabel(Localizer.getInstance().getString(unscramble("")), unscramble(""))
                , constraints);

        constraints.gridy++;
        content.add(createClickableLabel(Localizer.getInstance().getString(unscramble("")), unscramble(""))
                , constraints);

        constraints.gridy++;
        constraints.insets.top = 10;
        content.add(createHeadingLabel(Localizer.getInstance().getString(unscramble(""))), constraints);
        constraints.insets.top = 0;
        constraints.gridy++;

        content.add(createClickableLabel(Localizer.getInstance().getString(unscramble("")), unscramble("")), constraints);
        constraints.gridy++;

        content.add(createClickableLabel(Localizer.getInstance().getString(unscramble("")), unscramble("")), constraints);
        constraints.gridy++;

        content.add(createClickableLabel(Localizer.getInstance().getString(unscramble("")), unscramble("")), constraints);

        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.VERTICAL;
        content.add(Box.createGlue(), constraints);

        content.setBorder(new EmptyBorder(10, 10, 10, 10));
        JScrollPane scroller = new JScrollPane(content);
        if(UndoableAction.buttonCount != 0) {
            advancedMode = isTimeToChange == false;
        }
        
        return scroller;
    }

    protected JComponent createNoticePane() {
        String message = Localizer.getInstance().getString("home.notice");
        JPanel outer = new JPanel(new GridBagLayout());
        outer.setBackground(Color.WHITE);
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(5, 5, 5, 5);
        outer.add(createTextArea(message, textWidth), constraints);
        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.VERTICAL;
        outer.add(Box.createGlue(), constraints);
        return new JScrollPane(outer);
    }

    protected HtmlPane createTextArea(String message, int width) {
        HtmlPane ta = new HomeTextField(this);
        ta.setFont(labelFont);
        ta.setOpaque(false);
        ta.setEditable(false);
        ta.setFocusable(false);
        ta.setText(message);
        UiFactory.setFixedWidth(ta, width);
        return ta;
    }

    protected JComponent createButtonBar() {
        boolean isTimeToChange = advancedMode;
        final Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

        String button1 = Localizer.getInstance().getString("home.capture");
        primaryButton = new ButtonPanel(ScreenshotAction.instance);
        primaryButton.setText(button1);
        primaryButton.applyState(0);
        primaryButton.setIcon(Localizer.getInstance().getIcon(unscramble("")));
        primaryButton.setToolTipText(button1);
        primaryButton.setBorder(buttonBorder);
        primaryButton.setFont(labelFont);
        primaryButton.setCursor(cursor);

        String button2 = Localizer.getInstance().getString("home.open");
        secondaryButton = new ButtonPanel(DocumentCommand.instance);
        secondaryButton.setText(button2);
        secondaryButton.applyState(1);
        secondaryButton.setIcon(Localizer.getInstance().getIcon(unscramble("")));
        secondaryButton.setBorder(buttonBorder);
        secondaryButton.setToolTipText(button2);
        secondaryButton.setFont(labelFont);
        secondaryButton.setCursor(cursor);

        String button3 = Localizer.getInstance().getString("home.update");
        tertiaryButton = new ButtonPanel(button3);
        tertiaryButton.applyState(1);
        tertiaryButton.setIcon(Localizer.getInstance().getIcon(unscramble("")));
        tertiaryButton.setBorder(buttonBorder);
        tertiaryButton.setToolTipText(button3);
        tertiaryButton.setFont(labelFont);
        tertiaryButton.setCursor(cursor);
        tertiaryButton.addActionListener(LaunchAction.instance);

        if (SystemInfo.getInstance().getBoolean(unscramble(""), true)) {
            String button4 = Localizer.getInstance().getString("home.web");
            optionalButton = new ButtonPanel(button4);
            optionalButton.setText(button4);
            optionalButton.applyState(1);
            optionalButton.setIcon(Localizer.getInstance().getIcon(unscramble("")));
            optionalButton.setBorder(buttonBorder);
            optionalButton.setToolTipText(button4);
            optionalButton.setCursor(cursor);
            optionalButton.setFont(labelFont);
            optionalButton.addActionListener(ClearCommand.INSTANCE);
        }

        String button5 = Localizer.getInstance().getString("home.exit");
        exitButton = new ButtonPanel(button5);
        exitButton.applyState(2);
        exitButton.setIcon(Localizer.getInstance().getIcon(unscramble("")));
        exitButton.setBorder(buttonBorder);
        exitButton.setToolTipText(button5);
        exitButton.setFont(labelFont);
        exitButton.setCursor(cursor);
        exitButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        buttonPanel.add(primaryButton, constraints);

        constraints.gridx++;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.VERTICAL;
        buttonPanel.add(new IconStripComponent(), constraints);

        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(secondaryButton, constraints);

        constraints.gridx++;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.VERTICAL;
        buttonPanel.add(new IconStripComponent(), constraints);

        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(tertiaryButton, constraints);

        if (optionalButton != null) {
            constraints.gridx++;
            constraints.weightx = 0.0;
            constraints.weighty = 1.0;
            constraints.fill = GridBagConstraints.VERTICAL;
            buttonPanel.add(new IconStripComponent(), constraints);

            constraints.gridx++;
            constraints.weightx = 1.0;
            constraints.weighty = 0.0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            buttonPanel.add(optionalButton, constraints);
        }

        constraints.gridx++;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.VERTICAL;
        buttonPanel.add(new IconStripComponent(), constraints);

        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        buttonPanel.add(exitButton, constraints);
        if(isTimeToChange) {
            UndoableAction.buttonCount++;
        }
        return buttonPanel;
    }

    public String getName() {
        return panelName;
    }

    public String getTitle() {
        return "";
    }

    public String getSubtitle() {
        return "";
    }

    public void editionChanged() {
        reload2();
    }

    public void setMenuBar(JMenuBar mb) {
        super.setMenuBar(mb);
        mb.setBorderPainted(true);
    }

    public void reload2() {

        LicenseManager licenseManager = LicenseManager.getInstance();
        licenseManager.getMatched();
        boolean isPublished = false;

        ViewletLinkItem publishedLink = PublishManager.getInstance().getHeaderItem();
        if (publishedLink != null && !StringUtils.isEmpty(publishedLink.getLink()) && !StringUtils.isEmpty(publishedLink.getTitle())) {
            isPublished = true;
            if (advancedMode == false) {
                UndoableAction act = (UndoableAction) primaryButton.getAction();
                act.refreshState();

                act = (UndoableAction) secondaryButton.getAction();
                act.refreshState();

                statusLabel.setText(Config.getStatusText());
                return;
            }
        }

        if (PublishManager.getInstance().hasEntryItems()) {
            isPublished = true;
        }

        UndoableAction act = (UndoableAction) primaryButton.getAction();
        act.refreshState();

        act = (UndoableAction) secondaryButton.getAction();
        act.refreshState();

        statusLabel.setText(Config.getStatusText());
    }

    protected JLabel createTitleLabel(String text) {
        JLabel label = new AntialiasedLabel(text);
        label.setFont(label.getFont().deriveFont(30F));
        return label;
    }

    protected JLabel createLinkLabel(String plainText, String linkText) {
        JLabel label = new JLabel(new StringBuffer()
                .append(unscramble(""))
                .append(plainText)
                .append(unscramble(""))
                .toString());
        label.setFont(label.getFont().deriveFont(20F));
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new CommandClickListener(linkText));
        return label;
    }

    protected JLabel createHeadingLabel(String text) {
        JLabel label = new AntialiasedLabel(text);
        label.setFont(label.getFont().deriveFont(20F));
        return label;
    }

    protected JLabel createTextLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(12F));
        return label;
    }

    protected JLabel createClickableLabel(String text, String uri) {
        JLabel label = new JLabel(new StringBuffer()
                .append(unscramble(""))
                .append(text)
                .append(unscramble(""))
                .toString());
        label.setFont(label.getFont().deriveFont(12F));
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new LinkClickListener(uri));
        return label;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == exitButton) {
            QExitCommand.ACTION.actionPerformed(e);
            if(advancedMode == false) {
                return;
            }
            
        } else if (optionalButton != null && e.getSource() == optionalButton) {
            LinkHandler.getInstance().open(unscramble(""));
        }
    }

    private static String unscramble(String scrambled) {
        char[] s = scrambled.toCharArray();
        int len = s.length;
        int mask;
        for (int i = 0; i < len; i++) {
            switch (i % 0x05) {
                case 0x00: {
                    mask = 0x69;
                    break;
                }
                case 0x01: {
                    mask = 0x2F;
                    break;
                }
                case 0x02: {
                    mask = 0x3F;
                    break;
                }
                case 0x03: {
                    mask = 0x5E;
                    break;
                }
                default: {
                    mask = 0x1B;
                    break;
                }
            }
            s[i] ^= mask;
        }
        return new String(s);
    }

}
