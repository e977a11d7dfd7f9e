/*
 * Holds a major.minor.patch version with an optional build number, parsed from text such as 1.2.3
 * build 45 and printed back in that same form. compareTo orders versions by major, then minor,
 * then patch, then build. equals is defined as compareTo returning 0, so both methods share one
 * notion of sameness. The flag hasBuild controls whether the build number is printed and compared.
 */
package renvelia.sync;

import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * A version number having substructure.
 */
public class VersionNumber
    implements Comparable
{
    /**
     * Compared in this order, each only when the previous parts are equal.
     */
    private int major;
    private int minor;
    private int patch;

    /**
     * When false, build is neither printed nor compared.
     */
    private boolean hasBuild;
    private int build;

    public VersionNumber( int major, int minor, int patch, boolean hasBuild, int build )
    {
        this.major= major;
        this.minor= minor;
        this.patch= patch;
        this.hasBuild= hasBuild;
        this.build= build;

    } // VersionNumber

    /**
     * Creates a new instance of this class from the given string.
     */
    public static VersionNumber parse( String text, int build, boolean hasBuild )
    throws NumberFormatException, ParseException
    {
        String token;

        // Reads three numeric tokens split on dots or spaces and ignores anything after them; the
        // build comes from the arguments, not from the text. With fewer than three tokens,
        // StringTokenizer throws NoSuchElementException.
        StringTokenizer source= new StringTokenizer( text, ". " );
        token= source.nextToken(); int major= Integer.parseInt( token );
        token= source.nextToken(); int minor= Integer.parseInt( token );
        token= source.nextToken(); int patch= Integer.parseInt( token );
        return  new VersionNumber( major, minor, patch, hasBuild, build );

    } // parse

    /**
     * Creates a new instance of this class from the given string.
     */
    public static VersionNumber parse( String text )
    throws NumberFormatException, ParseException
    {
        String token;
        StringTokenizer source;

        source= new StringTokenizer( text, ". " );
        token= source.nextToken(); int major= Integer.parseInt( token );
        token= source.nextToken(); int minor= Integer.parseInt( token );
        token= source.nextToken(); int patch= Integer.parseInt( token );

        boolean hasBuild= false;
        int build= 0;
        // Any trailing text must begin with the keyword build, otherwise ParseException is thrown
        // at offset 0.
        if ( source.hasMoreTokens() )
        {
            if ( !source.nextToken().equals( "build" ) )
                throw new ParseException(decode( "" ), 0 );

            hasBuild= true;
            token= source.nextToken();
            if ( token != null )
            {
                // Drops one leading non-digit when more characters follow, so b45 parses as 45,
                // while a lone letter goes to parseInt and fails with NumberFormatException.
                if (( token.length() > 0 ) && ( !Character.isDigit( token.charAt( 0 ) ) ) && ( token.length() > 1 ) )
                {
                    token= token.substring( 1 );
                }

                build= Integer.parseInt( token );
            }
        }

        return  new VersionNumber( major, minor, patch, hasBuild, build );

    } // parse

    /**
     * Gets the major version number.
     */
    public int getMajor()
    {
        return  major;
    }

    /**
     * Gets the minor version number.
     */
    public int getMinor()
    {
        return  minor;
    }

    /**
     * Gets the patch number.
     */
    public int getPatch()
    {
        return  patch;
    }

    /**
     * Returns whether or not a build number is present.
     */
    public boolean hasBuild()
    {
        return  hasBuild;
    }

    /**
     * Gets the build number.
     */
    public int getBuild()
    {
        return  build;
    }

    /**
     * Produces 1.2.3, or 1.2.3 build 45 with a build, which is the form parse(String) reads back.
     */
    public String toString()
    {
        StringBuffer xml= new StringBuffer();

        xml.append( major );
        xml.append( "." );
        xml.append( minor );
        xml.append( "." );
        xml.append( patch );
        if ( hasBuild )
        {
            xml.append( " build " );
            xml.append( build );
        }
        return  xml.toString();
    }

    /**
     * Inherits compareTo's cast, so comparing with another type throws ClassCastException.
     */
    public boolean equals( Object obj )
    {
        return ( compareTo( obj ) == 0 );
    }

    /**
     * Casts without checking, so a non-VersionNumber throws ClassCastException. Example: 1.2.3
     * against 1.3.0 returns -1 at the minor step.
     */
    public int compareTo( Object obj )
    {
        VersionNumber version= (VersionNumber)obj;
        if ( major < version.major )
            return  -1;

        if ( major > version.major )
            return  1;

        if ( minor < version.minor )
            return  -1;

        if ( minor > version.minor )
            return  1;

        if ( patch < version.patch )
            return  -1;

        if ( patch > version.patch )
            return  1;

        // Builds are compared only when this instance has one and the other's flag isn't
        // consulted. So 1.2.3 against 1.2.3 build 9 gives 0, while 1.2.3 build 0 against 1.2.3
        // build 9 gives -1.
        if ( hasBuild )
        {
            if ( build < version.build )
                return  -1;

            if ( build > version.build )
                return  1;
        }

        return  0;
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
            chars[n]^= (char)( n % 5 == 0 ? 45 : n % 5 == 1 ? 123 : n % 5 == 2 ? 21 : n % 5 == 3 ? 57 : 51 );
        }
        return  new String( chars );
    }
}
