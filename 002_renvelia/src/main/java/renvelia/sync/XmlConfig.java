/*
 * Reads and writes an updates XML document whose track children each map to a FolderNode, kept in
 * a sorted list. load parses a file or a stream, checks the root name and passes the root to
 * readEntries. save builds a fresh root and fills it through writeEntries, so entries must have
 * been loaded first. findEntry looks a node up by exact version, and pickEntry chooses a newer
 * node for a given target kind. Several loops end early when UpdateChecker.stopRequested is set.
 */
package renvelia.sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * An XML configuration that maps to an XML document structure.
 */
public class XmlConfig
{
    /**
     * Declared on the root by writeEntries, together with altNamespace.
     */
    static final Namespace defaultNamespace= 
        Namespace.getNamespace( decode( "" ), decode( "" ) );

    /**
     * Supplies the xsi prefix for the schema location attribute written on the root.
     */
    static final Namespace altNamespace= 
        Namespace.getNamespace( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );

    static final String rootTag= "";

    /**
     * List of FolderNodes, null until readEntries runs, and sorted again before each write.
     */
    private LinkedList entries;

    private String name;


    public XmlConfig()
    {
    }

    /**
     * Loads the specified XML schema information.
     */
    public void load( File source )
    throws Exception
    {
        // Non-validating parser with external general and parameter entities switched off, so
        // entity declarations in the document don't pull in outside content.
        SAXBuilder builder= new SAXBuilder( false );
        builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        Element root= builder.build( source ).getRootElement();
        // A root with any name other than updates is rejected with ParseException before entries
        // is touched.
        if (( root == null ) || ( !root.getName().equals( "updates" ) ) )
            throw new ParseException(decode( "" )+ root.getName(), 0 );

        readEntries( root );
    }

    /**
     * Loads the specified XML schema information.
     */
    public void load( InputStream source )
    throws Exception
    {
        // Same steps as the File overload, reading from the stream instead.
        SAXBuilder builder= new SAXBuilder( false );
        builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        Element root= builder.build( source ).getRootElement();
        if (( root == null ) || ( !root.getName().equals( "updates" ) ) )
            throw new ParseException(decode( "" )+ root.getName(), 0 );

        readEntries( root );
    }

    /**
     * Saves the specified version file information.
     */
    public void save( File target )
    throws Exception
    {
        // The root is named updates, matching the name that load accepts.
        Document doc= new Document( new Element( "updates" ) );
        writeEntries( doc.getRootElement() );

        XMLOutputter xmlOut= new XMLOutputter( decode( "" ), true, "UTF-8" );
        FileOutputStream fileOut= null;
        // The stream is closed in finally whether or not output throws.
        try {
            fileOut= new FileOutputStream( target );
            xmlOut.output( doc, fileOut );
        } finally {
            if ( fileOut != null)
                fileOut.close();
        }
    }

    /**
     * Reads all entries from the specified root element and sorts them.
     */
    public void readEntries( Element root )
    throws Exception
    {
        final boolean stopped= UpdateChecker.stopRequested;
        // Replaces any earlier list, so loading twice keeps only the tracks of the second
        // document.
        entries= new LinkedList();

        Iterator tracks= root.getChildren( "track" ).iterator();
        while ( tracks.hasNext() )
        {
            FolderNode versionNode= new FolderNode( this );
            versionNode.load( (Element)tracks.next() );
            entries.add( versionNode );
            // If stopRequested was set on entry, returns after the first track and leaves the list
            // unsorted.
            if ( stopped )
            {
                return;
            }
        }

        // Sorts by the FolderNodes' natural ordering, so the nodes must be mutually comparable.
        Collections.sort( entries );

    } // readEntries

    /**
     * Writes all update file tracks into specified root element.
     */
    public void writeEntries( Element root )
    throws Exception
    {
        // Declares both namespaces and points xsi:noNamespaceSchemaLocation at updates.xsd.
        root.addNamespaceDeclaration( altNamespace );
        root.addNamespaceDeclaration( defaultNamespace );
        root.setAttribute( "noNamespaceSchemaLocation", "updates.xsd", altNamespace );

        // If nothing has been loaded, entries is still null and sorting it throws
        // NullPointerException.
        Collections.sort( entries );

        Iterator tracks= entries.iterator();
        while ( tracks.hasNext() )
        {
            // Each track element is attached to the root before the node writes into it; a stop
            // request ends the loop after the current track.
            Element track= new Element( "track" );
            root.addContent( track );
            ((FolderNode)tracks.next()).save( track );
            if ( UpdateChecker.stopRequested )
                break;
        }

    } // writeEntries

    /**
     * Gets the name.
     */
    public String getName()
    {
        return  name;

    } // getName

    /**
     * Gets all config file entries.
     */
    public LinkedList getEntries()
    {
        return  entries;

    } // getEntries

    /**
     * Gets the update file entry by version.
     */
    public FolderNode findEntry( VersionNumber version )
    {
        // Linear scan for the first entry whose getPriority() equals the version; returns null
        // when none matches or a stop request ends the scan.
        FolderNode entry;
        for ( int i= 0; i < entries.size(); ++i )
        {
            entry= (FolderNode)entries.get( i );
            if ( entry.getPriority().equals( version ) )
                return  entry;
            if ( UpdateChecker.stopRequested )
                break;
        }
        return  null;

    } // findEntry

    /**
     * Gets the update file entry suitable for specified version.
     */
    public FolderNode pickEntry( VersionNumber version, String target, boolean build )
    {
        // Walks the sorted list for entries of the target kind: jar needs isArchived, lib needs
        // isReadOnly and doc needs isLocked. Any other target matches nothing and gives null.
        // Entries with a build number are skipped unless build is true, as are entries whose
        // priority isn't above version.
        FolderNode entry;
        FolderNode select= null;
        boolean found= false;
        
        final boolean stopped= UpdateChecker.stopRequested;
        for ( int i= 0; i < entries.size(); ++i )
        {
            entry= (FolderNode)entries.get( i );
            if ( stopped )
            {
                // If stopRequested was set on entry, the first entry is returned with no
                // filtering.
                return  entry;
            }

            if ( !( ( target.equals( "jar" ) && entry.isArchived() )
            || ( target.equals( "lib" ) && entry.isReadOnly() )
            || ( target.equals( "doc" ) && entry.isLocked() ) ) )
                continue;

            // Prints the three flags of each entry that matches the target to standard output.
            System.out.println( ""+ decode( "" )+ entry.isArchived()+ decode( "" )+ entry.isReadOnly()+ decode( "" )+ entry.isLocked() );

            if (( !build && entry.getPriority().hasBuild() ) || ( entry.getPriority().compareTo( version ) <= 0 ) )
                continue;

            // a non-flagged match ends the search unless a flagged one was already taken
            if ( !entry.isFlagged() )
            {
                // Flagged matches keep replacing select, and the first unflagged match ends the
                // loop; that unflagged match is kept only if no flagged one came before it.
                // Example: with version 1.0 and matches A 2.0 flagged, B 2.1 flagged and C 2.2
                // unflagged, B is returned; with C listed first, C is returned.
                if ( found )
                    break;

                select= entry;
                if ( !stopped )
                {
                    break;
                }
            }

            select= entry;
            found= true;
        }

        return  select;

    } // pickEntry

    /**
     * Returns a text description of this XML schema.
     */
    public String toString()
    {
        // Lists each entry's toString on its own line after a header. With no entries loaded, only
        // the header is built; a stop request set on entry limits the list to one entry.
        final boolean stopped= UpdateChecker.stopRequested;
        
        StringBuffer buffer= new StringBuffer();
        buffer.append( decode( "" ) );
        if ( entries != null )
        {
            for ( int i= 0; i < entries.size(); ++i )
            {
                buffer.append( ""+ decode( "" )+ ((FolderNode)entries.get( i )).toString()+ "\n" );
                if ( stopped )
                {
                    break;
                }
            }
        }
        return  buffer.toString();
    }

    /**
     * XORs each character with a five-entry key picked by index mod 5, so applying it twice
     * returns the input.
     */
    private static String decode( String p )
    {
        char[] chars= p.toCharArray();
        int length= chars.length;
        for ( int n= 0; n < length; n++ )
        {
            chars[n]^= (char)( 
                n % 5
                    == 0 ?
                46 :
            n % 5
                == 1 ?
                124 :
            n % 5
                == 2 ?
                57 :
            n % 5
                == 3 ?
                98 :
                  22 );
        }
        return  new String( chars );
    }

} // XmlConfig
