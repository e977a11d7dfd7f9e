package renvelia.viewletfarm;

import java.util.Date;

/**
 * <p>
 * Value object marking a version control event.
 * 
 */
public class QVFHistory {

	/**
     * Holds value of property event.
     */
    private String event_;

    /**
     * Holds value of property contentId.
     */
    private int contentId_;

    /**
     * Holds value of property version.
     */
    private String version_;

    /**
     * Holds value of property date.
     */
    private Date date_;

    /**
     * Holds value of property author.
     */
    private String author_;

    /**
     * Holds value of property comment.
     */
    private String comment_;
    
    private String path_;
    
    
    /**
     * Getter for property event.
     * @return Value of property event.
     */
    public String getEvent() {
        return event_;
    }

    /**
     * Setter for property event.
     * @param event New value of property event.
     */
    public void setEvent(String event) {
        event_ = event;
    }

    /**
     * Getter for property contentId.
     * @return Value of property contentId.
     */
    public int getContentId() {
        return contentId_;
    }

    /**
     * Setter for property contentId.
     * @param contentId New value of property contentId.
     */
    public void setContentId(int contentId) {
        contentId_ = contentId;
    }

    /**
     * Getter for property comment.
     * @return Value of property comment.
     */
    public String getComment() {
        return comment_;
    }

    /**
     * Setter for property comment.
     * @param comment New value of property comment.
     */
    public void setComment(String comment) {
        comment_ = comment;
    }

    /**
     * Getter for property author.
     * @return Value of property author.
     */
    public String getAuthor() {
        return author_;
    }

    /**
     * Setter for property author.
     * @param author New value of property author.
     */
    public void setAuthor(String author) {
        author_ = author;
    }

    /**
     * Getter for property version.
     * @return Value of property version.
     */
    public String getVersion() {
        return version_;
    }

    /**
     * Setter for property version.
     * @param version New value of property version.
     */
    public void setVersion(String version) {
        version_ = version;
    }

    /**
     * Getter for property date.
     * @return Value of property date.
     */
    public Date getDate() {
        return date_;
    }

    /**
     * Setter for property date.
     * @param date New value of property date.
     */
    public void setDate(Date date) {
        date_ = date;
    }
    
    /**
     * Getter for property path.
     * @return Value of property path.
     */
    public String getPath() {
        return path_;
    }

    /**
     * Setter for property path.
     * @param path New value of property path.
     */
    public void setPath(String path) {
        path_ = path;
    }

	public String toString() {
		return xorTransform("") + getAuthor() + xorTransform("")+ getVersion() + xorTransform("") + getComment();
	}
	
	// X-Or Transform
	private static String xorTransform(String input) {
		char[] chArray = input.toCharArray();
		int len = chArray.length;
		for (int i = 0; i < len; ++i) {
			int xorKey;
			switch ( i % 5 ) {
			case 0: xorKey = 66; break;
			case 1: xorKey = 121; break;
			case 2: xorKey = 89; break;
			case 3: xorKey = 84; break;
			default: xorKey = 49; break;
			}
			chArray[i] = (char)(chArray[i] ^ xorKey);
		}
		return new String(chArray);
	}
	
}
