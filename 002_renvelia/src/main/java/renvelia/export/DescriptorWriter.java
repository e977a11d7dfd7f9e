/*
 * Writes an XML descriptor for an exported scene. After the inherited export step, export copies a
 * localized resource into the output directory, builds a root element from three builder methods
 * and serializes the tree to a file there. The builders read scene data through the inherited
 * model (company, URL, locale, project, folder, link flag) and share the five namespaces that the
 * static block creates once at class load. The files section lists generated file names and then
 * the matching entries of the cached skin archive, and it stops early when the shared abortFlag is
 * set.
 */
package renvelia.export;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;

import renvelia.command.UndoableAction;
import renvelia.swf.SkinArchive;
import renvelia.app.SwfCache;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.SwfExportTask;
import renvelia.v.xml.XmlDocument;
import renvelia.v.xml.XmlElement;

import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

import lorrodor.common.util.FileUtils;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

/**
 * Only export writes anything to disk. The remaining public methods return fixed decoded text that
 * the exporter framework can query independently of export.
 */
public class DescriptorWriter extends ReportExporter
{
    /**
     * Used as the root attribute value in createRootElement and as the default base name in
     * createFilesElement when the scene has no project.
     */
    public static final String EMPTY_ROOT = "";
    public static final String EMPTY_TEXT = "";
    /**
     * These namespace constants are assigned only in the static block, so every builder method
     * sees the same instances.
     */
    private static final Namespace SCHEMA_NS;
    private static final Namespace LINK_NS;
    private static final Namespace LOCALE_NS;
    private static final Namespace DEFAULT_NS;
    private static final Namespace RESOURCE_NS;
    private static final String EMPTY_URI = "";
    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_NAME = "";
    private static final String EMPTY_VALUE = "";
    private static final String EMPTY_TYPE = "";
    private static final String EMPTY_LANG = "";
    private static final String EMPTY_REGION = "";
    
    /**
     * Builder methods later read the scene through the inherited model field, so the scene passed
     * here is the one that supplies every value written into the descriptor.
     */
    public DescriptorWriter(final Scene model) {
        super(model);
    }
    
    /**
     * Assembles a four-line text block from decoded segments: newlines are inserted between the
     * groups, and none is appended after the final segment.
     */
    public String getExtension() {
        // abortFlag is sampled once before the text is built, so a flag change during assembly
        // does not affect the check below.
        final int n = ReportExporter.abortFlag;
        final StringBuffer sb = new StringBuffer();
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append("\n");
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append("\n");
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append("\n");
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append("\n");
        sb.append(decrypt(""));
        // The string is produced before the flag check, so the returned value is the same whether
        // or not the counter is incremented.
        final String string = sb.toString();
        if (n != 0) {
            UndoableAction.buttonCount++;
        }
        return string;
    }
    
    /**
     * Concatenates four decoded segments into a single value with no separators added between
     * them.
     */
    public String getContentType() {
        final StringBuffer sb = new StringBuffer();
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        sb.append(decrypt(""));
        return sb.toString();
    }
    
    /**
     * Returns one decoded constant and builds nothing, unlike getExtension and getContentType.
     */
    public String getSuffix() {
        return decrypt("");
    }
    
    /**
     * The superclass export runs first, so anything it writes or fails on happens before the
     * descriptor is built. file is the target directory for both the copied resource and the
     * descriptor, while file2 and s are passed only to the superclass.
     */
    public void export(final File file, final File file2, final String s) throws Exception {
        super.export(file, file2, s);
        // The localized stream is copied to a fixed name inside the output directory. If opening
        // or copying it throws, no descriptor is written.
        final File file3 = new File(file, decrypt(""));
        FileUtils.copyStreamToFile(Localizer.getInstance().openStream(decrypt("")), file3);
        // Sections are created in the order root, info, resources, files, but are appended as
        // resources, info, files. The append order is what appears in the written XML.
        final XmlElement root = this.createRootElement();
        final XmlElement infoElement = this.createInfoElement();
        final XmlElement resourcesElement = this.createResourcesElement();
        final XmlElement filesElement = this.createFilesElement();
        root.addContent(resourcesElement);
        root.addContent(infoElement);
        root.addContent(filesElement);
        final File file4 = new File(file, decrypt(""));
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file4);
            // Writes the whole document with the given indent, line breaks enabled and the given
            // encoding, directly to the file stream.
            new XMLOutputter(decrypt(""), true, decrypt("")).output(new XmlDocument(root), fileOutputStream);
        }
        finally {
            // The finally block closes the stream even when output throws. The null check covers
            // the case where the FileOutputStream constructor itself failed.
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }
    
    /**
     * Puts the element into the unprefixed default namespace and declares the schema and link
     * prefixes on it, so descendants can use those prefixes without redeclaring them.
     */
    private void applyDefaultNamespaces(final XmlElement contentElement) {
        contentElement.setNamespace(DescriptorWriter.DEFAULT_NS);
        contentElement.addNamespaceDeclaration(DescriptorWriter.SCHEMA_NS);
        contentElement.addNamespaceDeclaration(DescriptorWriter.LINK_NS);
    }
    
    /**
     * The root carries the company as one attribute, EMPTY_ROOT as another, and a
     * schema-namespaced attribute. That last attribute is set after the namespace is applied,
     * which also declares the schema prefix on the root.
     */
    private XmlElement createRootElement() {
        final XmlElement contentElement = new XmlElement(decrypt(""));
        contentElement.setAttribute(decrypt(""), this.model.getCompany());
        contentElement.setAttribute(decrypt(""), DescriptorWriter.EMPTY_ROOT);
        this.applyDefaultNamespaces(contentElement);
        contentElement.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.SCHEMA_NS);
        return contentElement;
    }
    
    /**
     * Builds info > child > (text element holding the company, element > text element). Several
     * attributes and one text are the company name plus a decoded suffix, so an empty company
     * still yields just the suffixes.
     */
    private XmlElement createInfoElement() {
        final String company = this.model.getCompany();
        final XmlElement contentElement = new XmlElement(decrypt(""));
        this.applyDefaultNamespaces(contentElement);
        contentElement.setAttribute(decrypt(""), new StringBuffer().append(company).append(decrypt("")).toString());
        final XmlElement contentElement2 = new XmlElement(decrypt(""), DescriptorWriter.DEFAULT_NS);
        contentElement2.setAttribute(decrypt(""), new StringBuffer().append(company).append(decrypt("")).toString());
        final XmlElement contentElement3 = new XmlElement(decrypt(""), DescriptorWriter.DEFAULT_NS);
        contentElement3.setText(company);
        final XmlElement contentElement4 = new XmlElement(decrypt(""), DescriptorWriter.DEFAULT_NS);
        contentElement4.setAttribute(decrypt(""), new StringBuffer().append(company).append(decrypt("")).toString());
        contentElement4.setAttribute(decrypt(""), decrypt(""));
        contentElement4.setAttribute(decrypt(""), new StringBuffer().append(company).append(decrypt("")).toString());
        final XmlElement contentElement5 = new XmlElement(decrypt(""), DescriptorWriter.DEFAULT_NS);
        contentElement5.setText(new StringBuffer().append(company).append(decrypt("")).toString());
        // Children are attached after their own content is set. Because the tree holds references,
        // the order of these appends only controls sibling order.
        contentElement2.addContent(contentElement3);
        contentElement4.addContent(contentElement5);
        contentElement2.addContent(contentElement4);
        contentElement.addContent(contentElement2);
        return contentElement;
    }
    
    /**
     * Switches the element to the unprefixed resource namespace and declares the schema prefix
     * locally, because this subtree does not sit under an element that uses
     * applyDefaultNamespaces.
     */
    private void applyResourceNamespace(final XmlElement element) {
        element.setNamespace(DescriptorWriter.RESOURCE_NS);
        element.addNamespaceDeclaration(DescriptorWriter.SCHEMA_NS);
    }
    
    /**
     * Builds a default-namespace wrapper holding two text elements and one resource-namespace
     * element with six groups, appended in this order: company/system/URL details, a group with an
     * empty and two fixed localized texts, the locale, a pair with empty text, a block reusing two
     * localized items, and a final group of copies. Elements with a LOCALE_NS attribute are the
     * language-tagged values.
     */
    private XmlElement createResourcesElement() {
        final XmlElement contentElement = new XmlElement(decrypt(""));
        this.applyDefaultNamespaces(contentElement);
        final XmlElement contentElement2 = new XmlElement(decrypt(""), DescriptorWriter.DEFAULT_NS);
        contentElement2.setText(decrypt(""));
        final XmlElement contentElement3 = new XmlElement(decrypt(""), DescriptorWriter.DEFAULT_NS);
        contentElement3.setText(decrypt(""));
        contentElement.addContent(contentElement2);
        contentElement.addContent(contentElement3);
        final XmlElement contentElement4 = new XmlElement(decrypt(""));
        this.applyResourceNamespace(contentElement4);
        contentElement4.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.SCHEMA_NS);
        final XmlElement contentElement5 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        // contentElement5 already has RESOURCE_NS from its constructor. The call also declares the
        // schema prefix on it.
        this.applyResourceNamespace(contentElement5);
        final XmlElement contentElement6 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement7 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement8 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement9 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement10 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement11 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement12 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final String company = this.model.getCompany();
        contentElement7.setText(company);
        contentElement7.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        contentElement6.addContent(contentElement7);
        contentElement5.addContent(contentElement6);
        final SystemInfo systemInfo = SystemInfo.getInstance();
        // Text is the system name, a single space and one system property. For example, a name of
        // "A" and a property of "1" give "A 1". The same string is reused as the prefix of
        // contentElement15's text.
        final String string = new StringBuffer().append(systemInfo.getName()).append(" ").append(systemInfo.getProperty(decrypt(""))).toString();
        contentElement9.setText(string);
        final XmlElement contentElement13 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        contentElement13.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        contentElement13.setText(company);
        contentElement10.addContent(contentElement13);
        contentElement8.addContent(contentElement9);
        contentElement8.addContent(contentElement10);
        contentElement5.addContent(contentElement8);
        final XmlElement contentElement14 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        contentElement14.setText(this.model.getUrl());
        contentElement14.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        contentElement11.addContent(contentElement14);
        contentElement5.addContent(contentElement11);
        final XmlElement contentElement15 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        contentElement15.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        // Combines the system text, a decoded separator and the scene URL. A null URL is appended
        // by StringBuffer as the four characters of "null".
        contentElement15.setText(new StringBuffer().append(string).append(decrypt("")).append(this.model.getUrl()).toString());
        contentElement12.addContent(contentElement15);
        contentElement5.addContent(contentElement12);
        final XmlElement contentElement16 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        this.applyResourceNamespace(contentElement16);
        final XmlElement contentElement17 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement18 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement19 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement20 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement21 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        // This localized element is given an empty text while still carrying its language
        // attribute.
        contentElement18.setText("");
        contentElement18.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        contentElement17.addContent(contentElement18);
        contentElement16.addContent(contentElement17);
        final XmlElement contentElement22 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        contentElement22.setText(decrypt(""));
        contentElement22.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        contentElement20.addContent(contentElement22);
        contentElement19.addContent(contentElement20);
        final XmlElement contentElement23 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        contentElement23.setText(decrypt(""));
        contentElement23.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        contentElement21.addContent(contentElement23);
        contentElement19.addContent(contentElement21);
        contentElement16.addContent(contentElement19);
        final XmlElement contentElement24 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        this.applyResourceNamespace(contentElement24);
        final XmlElement contentElement25 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement26 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        contentElement25.setText(decrypt(""));
        final Locale locale = this.model.getLocale();
        // A null locale produces an empty element instead of throwing. Otherwise the text is
        // Locale.toString, for example "en_US".
        contentElement26.setText(locale == null ? "" : locale.toString());
        contentElement24.addContent(contentElement25);
        contentElement24.addContent(contentElement26);
        final XmlElement contentElement27 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        this.applyResourceNamespace(contentElement27);
        final XmlElement contentElement28 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement29 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        contentElement28.setText(decrypt(""));
        contentElement29.setText("");
        contentElement27.addContent(contentElement28);
        contentElement27.addContent(contentElement29);
        final XmlElement contentElement30 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        this.applyResourceNamespace(contentElement30);
        final XmlElement contentElement31 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement32 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement33 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement34 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement35 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        contentElement34.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        contentElement35.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        contentElement34.setText(decrypt(""));
        contentElement35.setText(decrypt(""));
        contentElement32.addContent(contentElement34);
        contentElement33.addContent(contentElement35);
        contentElement31.addContent(contentElement32);
        contentElement31.addContent(contentElement33);
        contentElement30.addContent(contentElement31);
        final XmlElement contentElement36 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        // Cloned because a JDOM element can belong to only one parent. contentElement32 and
        // contentElement33 are already attached to contentElement31, so adding them again would be
        // rejected.
        final XmlElement contentElement37 = (XmlElement)contentElement32.clone();
        final XmlElement contentElement38 = (XmlElement)contentElement33.clone();
        contentElement36.addContent(contentElement37);
        contentElement36.addContent(contentElement38);
        contentElement30.addContent(contentElement36);
        final XmlElement contentElement39 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        this.applyResourceNamespace(contentElement39);
        final XmlElement contentElement40 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        // A third copy of contentElement32 for the last group. The original and the earlier clone
        // stay where they are.
        final XmlElement contentElement41 = (XmlElement)contentElement32.clone();
        final XmlElement contentElement42 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        final XmlElement contentElement43 = new XmlElement(decrypt(""), DescriptorWriter.RESOURCE_NS);
        contentElement43.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LOCALE_NS);
        contentElement43.setText(decrypt(""));
        contentElement42.addContent(contentElement43);
        contentElement40.addContent(contentElement41);
        contentElement40.addContent(contentElement42);
        // contentElement12 and contentElement11 are already children of contentElement5, so deep
        // copies are placed in the last group. Later changes to the originals do not reach these
        // copies.
        final XmlElement contentElement44 = (XmlElement)contentElement12.clone();
        final XmlElement contentElement45 = (XmlElement)contentElement11.clone();
        contentElement39.addContent(contentElement40);
        contentElement39.addContent(contentElement44);
        contentElement39.addContent(contentElement45);
        // The six groups are attached here in this fixed order, which is the order in which they
        // are written.
        contentElement4.addContent(contentElement5);
        contentElement4.addContent(contentElement16);
        contentElement4.addContent(contentElement24);
        contentElement4.addContent(contentElement27);
        contentElement4.addContent(contentElement30);
        contentElement4.addContent(contentElement39);
        contentElement.addContent(contentElement4);
        return contentElement;
    }
    
    /**
     * Lists files under one child element. The order is: the link file (only when the scene has
     * links), the main file, the base-name variant, a fixed name, then every non-directory archive
     * entry under a decoded prefix, in the zip's enumeration order.
     */
    private XmlElement createFilesElement() {
        final XmlElement contentElement = new XmlElement(decrypt(""));
        this.applyDefaultNamespaces(contentElement);
        final XmlElement contentElement2 = new XmlElement(decrypt(""), DescriptorWriter.DEFAULT_NS);
        contentElement2.setAttribute(decrypt(""), new StringBuffer().append(this.model.getCompany()).append(decrypt("")).toString());
        contentElement2.setAttribute(decrypt(""), decrypt(""));
        contentElement.addContent(contentElement2);
        // With no project the base name is EMPTY_ROOT. If a project exists, it must be a
        // ScreenshotProject or the cast throws ClassCastException.
        String s = DescriptorWriter.EMPTY_ROOT;
        if (this.model.getProject() != null) {
            s = ((ScreenshotProject)this.model.getProject()).getBaseName();
        }
        // The main file name is the base name, the lower-case OS name from SwfExportTask and two
        // decoded segments. For example, base "demo" with OS "linux" gives "demolinux" followed by
        // the two segments.
        final String string = new StringBuffer().append(s).append(SwfExportTask.osNameLower)
            .append(decrypt(""))
            .append(decrypt(""))
            .toString();
        // By default the attribute set below points to the main file. When links exist, it points
        // to the alternative name instead, and that name is also listed first.
        String estreamLoader = string;
        if (this.model.hasLinks()) {
            estreamLoader = new StringBuffer().append(s).append(decrypt("")).append(decrypt("")).toString();
            this.addFileElement(estreamLoader, contentElement2);
        }
        // This attribute is set after a possible addFileElement call. Attribute and child order
        // are independent in the element, so the listing is unaffected.
        contentElement2.setAttribute(decrypt(""), estreamLoader);
        contentElement2.setAttribute(decrypt(""), decrypt(""), DescriptorWriter.LINK_NS);
        this.addFileElement(string, contentElement2);
        this.addFileElement(new StringBuffer().append(s).append(decrypt("")).toString(), contentElement2);
        this.addFileElement(decrypt(""), contentElement2);
        // The archive is looked up in the shared SwfCache by the scene folder. When none is
        // cached, the section is returned with only the generated names.
        final SkinArchive file = SwfCache.getInstance().getFile(this.model.getFolder());
        if (file == null) {
            return contentElement;
        }
        final Enumeration entriesEnumeration = file.getZip().entries();
        while (entriesEnumeration.hasMoreElements()) {
            final ZipEntry zipEntry = (ZipEntry)entriesEnumeration.nextElement();
            // Only entries whose names start with the decoded prefix are listed, and directory
            // entries are skipped, so each listed path is a file.
            if (zipEntry.getName().startsWith(decrypt("")) && !zipEntry.isDirectory()) {
                this.addFileElement(zipEntry.getName(), contentElement2);
            }
            // The abort check runs after each entry is handled, so the entry in progress is still
            // listed and the section is returned partially filled instead of failing.
            if (ReportExporter.abortFlag != 0) {
                break;
            }
        }
        return contentElement;
    }
    
    /**
     * Appends one default-namespace element whose single attribute is the given path. Duplicate
     * paths are not filtered, so a name added twice appears twice.
     */
    private void addFileElement(final String s, final XmlElement parent) {
        final XmlElement contentElement = new XmlElement(decrypt(""), DescriptorWriter.DEFAULT_NS);
        contentElement.setAttribute(decrypt(""), s);
        parent.addContent(contentElement);
    }
    
    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decrypt(final String s) {
        // The key is picked by index modulo 5. For example, index 7 gives 7 % 5 = 2, which selects
        // 26. Because XOR undoes itself, running the result through this method again returns the
        // input.
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        for (int index = 0; index < length; index++) {
            final char c = charArray[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 57;
                    break;
            }
            charArray[index] = (char)(c ^ key);
        }
        // The output has exactly as many chars as the input, since each char is replaced in place.
        return new String(charArray);
    }
    
    static {
        // Runs once at class load, before any instance can call the builders. SCHEMA_NS, LINK_NS
        // and LOCALE_NS get a prefix and a URI.
        SCHEMA_NS = Namespace.getNamespace(decrypt(""), decrypt(""));
        LINK_NS = Namespace.getNamespace(decrypt(""), decrypt(""));
        // The single-argument form gives DEFAULT_NS and RESOURCE_NS an empty prefix, so elements
        // in them are written without a prefix.
        DEFAULT_NS = Namespace.getNamespace(decrypt(""));
        LOCALE_NS = Namespace.getNamespace(decrypt(""), decrypt(""));
        RESOURCE_NS = Namespace.getNamespace(decrypt(""));
    }
}
