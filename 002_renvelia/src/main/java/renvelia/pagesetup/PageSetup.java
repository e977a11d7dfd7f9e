package renvelia.pagesetup;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;

/**
 * Page setup configuration
 */
public class PageSetup implements Cloneable {

    // default printer name
    private static final String defaultPrinterName = Localizer.getInstance().getString("pagesetup.header.default");

    /**
     * header alignment left
     */
    public static final int HEADER_LEFT = 0;

    /**
     * header alignment center
     */
    public static final int HEADER_CENTER = 1;

    /**
     * header alignment right
     */
    public static final int HEADER_RIGHT = 2;

    // header alignment
    private int headerAlignment;

    /**
     * footer alignment left
     */
    public static final int FOOTER_LEFT = 0;

    /**
     * footer alignment center
     */
    public static final int FOOTER_CENTER = 1;

    /**
     * footer alignment right
     */
    public static final int FOOTER_RIGHT = 2;

    // footer alignment
    private int footerAlignment;

    // margins
    private int leftMargin;
    private int rightMargin;
    private int topMargin;

    // whether to collate
    private boolean collate;

    // selected printer
    private String printerName;

    // show page numbers
    private boolean showPageNumbers;

    // show date
    private boolean showDate;

    // show boundaries
    private boolean showBorder;

    // wrap lines
    private boolean wrapLines;

    // show separator lines
    private boolean showHeaderLine;
    private boolean showFooterLine;

    // print background color
    private boolean printBackground;

    // print color
    private boolean printColor;

    // print shadows
    private boolean printShadows;

    // the page format
    private PageFormat pageFormat;

    /**
     * Create page format
     */
    public PageSetup() {

        // set default values
        headerAlignment = HEADER_LEFT;
        footerAlignment = FOOTER_RIGHT;
        leftMargin = 0;
        rightMargin = 0;
        topMargin = 0;
        collate = true;
        printerName = defaultPrinterName;
        showPageNumbers = true;
        showDate = true;
        showBorder = true;
        wrapLines = true;
        showHeaderLine = true;
        showFooterLine = true;
        printBackground = true;
        printColor = true;
        printShadows = true;

        // create page format object
        pageFormat = PrinterJob.getPrinterJob().defaultPage();
        pageFormat.setOrientation(PageFormat.LANDSCAPE);
    }

    /**
     * @return the pageFormat
     */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    /*
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        PageSetup clonedPageSetup = null;
        try {
            clonedPageSetup = (PageSetup) super.clone();
            clonedPageSetup.pageFormat = (PageFormat) this.pageFormat.clone();
        } catch (final CloneNotSupportedException exc) {
            QExceptionManager.getInstance().handle(exc);
        }
        return clonedPageSetup;
    }

    /**
     * @return the headerAlignment
     */
    public int getHeaderAlignment() {
        return headerAlignment;
    }

    /**
     * @param headerAlignment the headerAlignment to set
     */
    public void setHeaderAlignment(int headerAlignment) {
        this.headerAlignment = headerAlignment;
    }

    /**
     * @return the footerAlignment
     */
    public int getFooterAlignment() {
        return footerAlignment;
    }

    /**
     * @param footerAlignment the footerAlignment to set
     */
    public void setFooterAlignment(int footerAlignment) {
        this.footerAlignment = footerAlignment;
    }

    /**
     * @return the topMargin
     */
    public int getTopMargin() {
        return topMargin;
    }

    /**
     * @param topMargin the topMargin to set
     */
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * @return the leftMargin
     */
    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * @param leftMargin the leftMargin to set
     */
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    /**
     * @return the rightMargin
     */
    public int getRightMargin() {
        return rightMargin;
    }

    /**
     * @param rightMargin the rightMargin to set
     */
    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    /**
     * @return the collate
     */
    public boolean isCollate() {
        return collate;
    }

    /**
     * @param collate the collate to set
     */
    public void setCollate(boolean collate) {
        this.collate = collate;
    }

    /**
     * Set printer name
     *
     * @param printerName the printer name
     */
    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    /**
     * Return printer name
     *
     * @return the printer name
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * @return the showPageNumbers
     */
    public boolean isShowPageNumbers() {
        return showPageNumbers;
    }

    /**
     * @param showPageNumbers the showPageNumbers to set
     */
    public void setShowPageNumbers(boolean showPageNumbers) {
        this.showPageNumbers = showPageNumbers;
    }

    /**
     * @return the showDate
     */
    public boolean isShowDate() {
        return showDate;
    }

    /**
     * @param showDate the showDate to set
     */
    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    /**
     * @return the showBorder
     */
    public boolean isShowBorder() {
        return showBorder;
    }

    /**
     * @param showBorder the showBorder to set
     */
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    /**
     * @return the wrapLines
     */
    public boolean isWrapLines() {
        return wrapLines;
    }

    /**
     * @param wrapLines the wrapLines to set
     */
    public void setWrapLines(boolean wrapLines) {
        this.wrapLines = wrapLines;
    }

    /**
     * @return the showHeaderLine
     */
    public boolean isShowHeaderLine() {
        return showHeaderLine;
    }

    /**
     * @param showHeaderLine the showHeaderLine to set
     */
    public void setShowHeaderLine(boolean showHeaderLine) {
        this.showHeaderLine = showHeaderLine;
    }

    /**
     * @return the showFooterLine
     */
    public boolean isShowFooterLine() {
        return showFooterLine;
    }

    /**
     * @param showFooterLine the showFooterLine to set
     */
    public void setShowFooterLine(boolean showFooterLine) {
        this.showFooterLine = showFooterLine;
    }

    /**
     * @return the printBackground
     */
    public boolean isPrintBackground() {
        return printBackground;
    }

    /**
     * @param printBackground the printBackground to set
     */
    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    /**
     * @return the printColor
     */
    public boolean isPrintColor() {
        return printColor;
    }

    /**
     * @param printColor the printColor to set
     */
    public void setPrintColor(boolean printColor) {
        this.printColor = printColor;
    }

    /**
     * @return the printShadows
     */
    public boolean isPrintShadows() {
        return printShadows;
    }

    /**
     * @param printShadows the printShadows to set
     */
    public void setPrintShadows(boolean printShadows) {
        this.printShadows = printShadows;
    }

    /**
     * Load page setup from PreferenceStore
     */
    public void loadSettings() {

        // load settings
        headerAlignment = PreferenceStore.getInstance().getInt("print.header.align", HEADER_LEFT);
        if (headerAlignment != HEADER_LEFT &&
            headerAlignment != HEADER_CENTER &&
            headerAlignment != HEADER_RIGHT) {
            headerAlignment = HEADER_LEFT;
        }

        footerAlignment = PreferenceStore.getInstance().getInt("print.footer.align", FOOTER_RIGHT);
        if (footerAlignment != FOOTER_LEFT &&
            footerAlignment != FOOTER_CENTER &&
            footerAlignment != FOOTER_RIGHT) {
            footerAlignment = FOOTER_RIGHT;
        }

        leftMargin = PreferenceStore.getInstance().getInt("print.first", 0);
        rightMargin = PreferenceStore.getInstance().getInt("print.last", 0);
        topMargin = PreferenceStore.getInstance().getInt("print.current", 0);

        collate = PreferenceStore.getInstance().getBoolean("print.header.show", true);
        printerName = PreferenceStore.getInstance().getString("print.header.text", defaultPrinterName);
        showPageNumbers = PreferenceStore.getInstance().getBoolean("print.numbers", true);
        showDate = PreferenceStore.getInstance().getBoolean("print.date", true);
        showBorder = PreferenceStore.getInstance().getBoolean("print.border", true);
        wrapLines = PreferenceStore.getInstance().getBoolean("print.wrap", true);
        showHeaderLine = PreferenceStore.getInstance().getBoolean("print.header.line", true);
        showFooterLine = PreferenceStore.getInstance().getBoolean("print.footer.line", true);
        printBackground = PreferenceStore.getInstance().getBoolean("print.background", true);
        printColor = PreferenceStore.getInstance().getBoolean("print.colour", true);
        printShadows = PreferenceStore.getInstance().getBoolean("print.shadows", true);
        int pageOrientation = PreferenceStore.getInstance().getInt("print.orientation", PageFormat.LANDSCAPE);
        if (pageOrientation != PageFormat.LANDSCAPE && pageOrientation != PageFormat.PORTRAIT) {
            pageOrientation = PageFormat.LANDSCAPE;
        }
        pageFormat.setOrientation(pageOrientation);
    }

    /**
     * Save page setup to PreferenceStore
     */
    public void saveSettings() {

        // save configuration
        PreferenceStore.getInstance().setInt("print.header.align", headerAlignment);
        PreferenceStore.getInstance().setInt("print.footer.align", footerAlignment);
        PreferenceStore.getInstance().setInt("print.first", leftMargin);
        PreferenceStore.getInstance().setInt("print.last", rightMargin);
        PreferenceStore.getInstance().setInt("print.current", topMargin);
        PreferenceStore.getInstance().setBoolean("print.header.show", collate);
        PreferenceStore.getInstance().setString("print.header.text", printerName);
        PreferenceStore.getInstance().setBoolean("print.numbers", showPageNumbers);
        PreferenceStore.getInstance().setBoolean("print.date", showDate);
        PreferenceStore.getInstance().setBoolean("print.border", showBorder);
        PreferenceStore.getInstance().setBoolean("print.wrap", wrapLines);
        PreferenceStore.getInstance().setBoolean("print.header.line", showHeaderLine);
        PreferenceStore.getInstance().setBoolean("print.footer.line", showFooterLine);
        PreferenceStore.getInstance().setBoolean("print.background", printBackground);
        PreferenceStore.getInstance().setBoolean("print.colour", printColor);
        PreferenceStore.getInstance().setBoolean("print.shadows", printShadows);
        PreferenceStore.getInstance().setInt("print.orientation", pageFormat.getOrientation());
    }

    /**
     * Decrypt an obfuscated key
     *
     * @param text text to decrypt
     * @return decrypted key
     */
    private static String decryptKey(String text) {
        final char[] chars = text.toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '/');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ '@');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ '4');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 'U');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ '0');
            }
        }
        return new String(chars);
    }
}
