/*
 * Chooses raster images through one filter per format (JPEG, GIF, PNG, BMP, TIFF) plus a combined
 * filter covering all seven extensions. Extensions and descriptions come from localized strings,
 * and the accept-all filter is turned off. A single FileIconView is shared by every filter and
 * also set as the chooser's file view. The static createChooser separately builds a plain
 * AppFileChooser limited to SVG. Both kinds of chooser start in the application's work directory
 * when one is set.
 */
package renvelia.ui;

import renvelia.QMainApp;

public class MultiFilterChooser extends AppFileChooser {
    public MultiFilterChooser(String title) {
        super(title);

        // Accept-all is turned off before any filters are added, so only the listed formats are
        // offered.
        setAcceptAllFileFilterUsed(false);
        FileIconView qfiv = new FileIconView();

        // The variable is reused, but each assignment creates a new object, so every added filter
        // is a separate instance.
        ExtensionFileFilter filter;

        filter = new ExtensionFileFilter(qfiv);
        // The JPEG filter takes two extensions, jpg and jpeg, under one description.
        filter.addExtension(lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.jpg"));
        filter.addExtension(lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.jpeg"));
        filter.setDescription(lorrodor.common.i18n.Localizer.getInstance().getString("export.filter.jpeg"));
        addChoosableFileFilter(filter);

        filter = new ExtensionFileFilter(qfiv);
        filter.addExtension(lorrodor.common.i18n.Localizer.getInstance().getString("image.ext.gif"));
        filter.setDescription(lorrodor.common.i18n.Localizer.getInstance().getString("image.filter.gif"));
        addChoosableFileFilter(filter);

        filter = new ExtensionFileFilter(qfiv);
        filter.addExtension(lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.png"));
        filter.setDescription(lorrodor.common.i18n.Localizer.getInstance().getString("export.filter.png"));
        addChoosableFileFilter(filter);

        filter = new ExtensionFileFilter(qfiv);
        filter.addExtension(lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.bmp"));
        filter.setDescription(lorrodor.common.i18n.Localizer.getInstance().getString("export.filter.bmp"));
        addChoosableFileFilter(filter);

        filter = new ExtensionFileFilter(qfiv);
        // TIFF likewise accepts both tif and tiff.
        filter.addExtension(lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.tif"));
        filter.addExtension(lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.tiff"));
        filter.setDescription(lorrodor.common.i18n.Localizer.getInstance().getString("export.filter.tiff"));
        addChoosableFileFilter(filter);

        // These are the same seven localizer keys as in the single-format filters. A format added
        // above only appears in the combined filter if its key is added here too.
        String[] all = {lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.jpg"), lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.jpeg"), lorrodor.common.i18n.Localizer.getInstance().getString("image.ext.gif"),
                lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.png"), lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.bmp"), lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.tif")
                , lorrodor.common.i18n.Localizer.getInstance().getString("export.ext.tiff")};

        // The three-argument constructor takes the extension array and the description together.
        addChoosableFileFilter(new ExtensionFileFilter(qfiv, all, lorrodor.common.i18n.Localizer.getInstance().getString("image.filter.all")));

        setFileView(qfiv);
        if (QMainApp.getInstance().getWorkDir() != null)
            setCurrentDirectory(QMainApp.getInstance().getWorkDir());

    }

    /**
     * This returns a plain AppFileChooser, not a MultiFilterChooser, so none of the raster filters
     * above apply.
     */
    public static AppFileChooser createChooser(String title) {
        FileIconView qfiv = new FileIconView();

        AppFileChooser chooser = new AppFileChooser(title);
        ExtensionFileFilter filter = new ExtensionFileFilter(qfiv);

        // Unlike the raster extensions, these are literals and are not localized.
        filter.addExtension("svg");
        filter.addExtension("svgz");
        filter.setDescription(lorrodor.common.i18n.Localizer.getInstance().getString("image.filter.svg"));

        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileView(qfiv);
        // The SVG filter is only set as the active filter; it is not passed to
        // addChoosableFileFilter.
        chooser.setFileFilter(filter);

        if (QMainApp.getInstance().getWorkDir() != null)
            chooser.setCurrentDirectory(QMainApp.getInstance().getWorkDir());

        return chooser;
    }

    private static String decodeString5(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 55;
                case 1 -> 1;
                case 2 -> 2;
                case 3 -> 73;
                default -> 106;
            });
        }
        return new String(chars);
    }
}
