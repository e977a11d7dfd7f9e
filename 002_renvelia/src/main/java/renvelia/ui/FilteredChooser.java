/*
 * Chooses project files through a single filter whose extension and description come from
 * localized strings. The accept-all filter is turned off, so this filter is the only one offered.
 * It shares one FileIconView with the chooser and starts in the work directory if one is set.
 */
package renvelia.ui;

import renvelia.QMainApp;

public class FilteredChooser extends AppFileChooser {
    public FilteredChooser(String title) {
        super(title);

        setAcceptAllFileFilterUsed(false);
        FileIconView qfiv = new FileIconView();

        ExtensionFileFilter filter;

        filter = new ExtensionFileFilter(qfiv);
        // The extension is a localized value rather than a literal, so it can differ between
        // locales.
        filter.addExtension(lorrodor.common.i18n.Localizer.getInstance().getString("chooser.extension"));
        filter.setDescription(lorrodor.common.i18n.Localizer.getInstance().getString("chooser.projects"));
        addChoosableFileFilter(filter);

        setFileView(qfiv);
        if (QMainApp.getInstance().getWorkDir() != null)
            setCurrentDirectory(QMainApp.getInstance().getWorkDir());

    }

    private static String decodeString4(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 45;
                case 1 -> 101;
                case 2 -> 86;
                case 3 -> 81;
                default -> 118;
            });
        }
        return new String(chars);
    }
}
