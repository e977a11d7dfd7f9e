/*
 * A book node in the drawing scene: it holds a set of descriptive string properties and treats its
 * children as Page nodes laid end to end along a time axis. Each page's positionY marks where that
 * page ends and the next one begins, and the first page starts at 0. hitTest keeps currentPage
 * pointing at the page that covers the start of the queried Span. paint draws only that page, so
 * the page shown follows the most recent hit test.
 */
package renvelia.draw;

import java.awt.Graphics;
import java.awt.Rectangle;

public class Book2 extends SceneNode {

	/**
	 * Construction leaves only two string fields null: language and caption. getLanguage and
	 * getGenre turn null into an empty string, but the other getters return whatever is stored,
	 * null included.
	 */
	String title;
	String author;
	String publisher;
	String isbn;
	String language;
	String edition;
	String subject;
	String header;
	String summary = "";
	String notes = "";
	String caption;
	String prefix = "";
	String suffix = "";
	String keywords = "";
	String copyright = "";
	String tagline = "";
	String version = "";
	String genre = "";
	int pageCount;
	int marginWidth;
	/**
	 * Only hitTest sets this. It stays null until the first hit test finds a page, and it becomes
	 * null again whenever findPage finds none.
	 */
	Page currentPage;
	
	public Book2() {
		this.title = "";
		this.author = "";
		this.publisher = "";
		this.isbn = "";
		this.version = "";
		this.genre = "";
		this.edition = "";
		this.subject = "";
		this.header = xorDecode("");
    }
    
	public int getPageCount() {
		return pageCount;
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	public int getMarginWidth() {
		return marginWidth;
	}
	
	public void setMarginWidth(int marginWidth) {
		this.marginWidth = marginWidth;
	}
    
    public String getGenre() {
        return genre == null ? "" : genre; 
    }

    public void setGenre(String genre) {
        this.genre = genre ; 
    }
		
	public void setHeader(String header) {
        // Prints a decoded label and the new header to standard output on every call, then stores
        // the header.
        System.out.println(xorDecode("") + header);
		this.header = header;
	}
	
	public String getHeader() {
		return header;
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
    
    public String getVersion() {
        return version;
    }

    public void setVersion(String v) {
        this.version = v;
    }

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getEdition() {
		return edition;
	}
	
	public void setEdition( String edition ) {
		this.edition = edition;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getPublisher() {
		return publisher;
	}
	
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	
	public String getIsbn() {
		return isbn;
	}
	
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	
	public String getLanguage() {
		return (language == null ? "" : language);
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public String getSuffix() {
		return suffix;
	}
	
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getTagline() {
        return tagline;
    }

	public String getKeywords() {
		return keywords;
	}
	
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	
	public String getCopyright() {
		return this.copyright;
	}
	
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public Page getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * The parameter name says time, but the argument is a page index. The method returns the end
	 * position of the page before that index, which is where the indexed page begins. With pages
	 * ending at 100 and 250, index 2 gives 250, index 1 gives 100, and 0 or less gives 0. An index
	 * above the page count throws from elementAt.
	 */
	public int getPageOffset(int time) {
	    if (time > 0) {
            Page page = (Page) children.elementAt(time - 1);
            return page.getPositionY();
        }
        return 0;
    }
    
    public int getCurrentPageIndex() {
        // Returns -1 when no page is current, and also when the current page is no longer among
        // the children.
        return currentPage != null ? children.indexOf(currentPage) : -1;
    }
    
    /**
     * Page i covers the half-open range from the previous page's positionY (0 for the first page)
     * up to its own positionY. With ends at 100 and 250, time 99 finds the first page, 100 finds
     * the second, and 250 or a negative time finds none. Pages must be ordered by increasing
     * positionY, because a page whose end is not above the previous end can never match. The loop
     * also ends early with null when the shared stop flag is set.
     */
    public Page findPage(int time) {
        int offset = 0;
        for (int i = 0; i < children.size(); i++) {
            Page page = (Page) children.elementAt(i);
            int offset2 = page.getPositionY();
            if (offset <= time && time < offset2) {
                return page;
            }
            offset = offset2;
            if (SceneNode.stopRequested) {
                break;
            }
        }
        return null;
    }
	
	public void paint(Graphics g) {
		if (currentPage != null) {
			currentPage.paint(g);
		}
	}

    public SceneNode hitTest(Rectangle region, Span when) {
        if (currentPage != null) {
            // The page is looked up again only when the query no longer overlaps the current
            // page's own positionX to positionY range. Otherwise the current page is kept without
            // a search.
            if (!when.overlaps(currentPage.getPositionX(), currentPage.getPositionY())) {
                currentPage = findPage(when.getStart());
                boolean e1 = SceneNode.stopRequested;
                if (e1) {
                    currentPage = findPage(when.getStart());
                }
            }
        }
        else {
            currentPage = findPage(when.getStart());
        }
		return super.hitTest(region, when);
	}


    // XORs each char with a five-value repeating key
    private static String xorDecode( String s ) {
        // XOR is its own inverse, so passing a result back through gives the input again. The
        // length is unchanged, and char i is XORed with key entry i % 5.
        final char [] msg = s.toCharArray();
        int lk = 0;
        for (int i = 0, j = msg.length; i < j; i++) {
            lk = (i % 5);
            msg[i] = (char) (msg[i] ^ (lk == 0 ? 54 : (lk == 1 ? 19 : (lk == 2 ? 83 : (lk == 3 ? 93 : 83)))));
        }
        return new String( msg );
    }
}
