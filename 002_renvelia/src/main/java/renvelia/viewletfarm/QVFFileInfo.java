/*
 * Mutable value holder for one file or folder entry, with plain getters and setters and an equals
 * that identifies entries. Fields start at placeholders such as id -1, folder type -1 and empty
 * strings. The checkout date and data handler start null.
 */
package renvelia.viewletfarm;

import java.util.Date;
import java.util.Hashtable;

import javax.activation.DataHandler;

/**
 * Value object describing a file or folder.
 * 
 */
public final class QVFFileInfo {

	/**
	 * -1 marks an unassigned id, so two unassigned files compare equal.
	 */
	private int id_ = -1;

	private String folderTag_ = "";

	private String name_ = "";

	private String title_ = "";

	private String description_ = "";

	private boolean folder_ = false;
	
	private int folderType_ = -1;

	private int sizeKb_ = 0;

	private int version_ = 0;
	
	/**
	 * Defaults to the moment this object is created.
	 */
	private Date modifiedDate_ = new Date();
	
	private boolean checkedOut_ = false;
	
	private String checkedOutTo_ = "";
	
	private Date checkedOutDate_ = null;
	
	private String checkedOutDir_ = "";
	
	/**
	 * getAttributes returns this live table, so changes made through it alter this object.
	 */
	private Hashtable attributes_ = new Hashtable();

	private DataHandler dataHandler_;
	
	/**
	 * A folder equals only a folder with the same type and tag, and a file equals only a file with
	 * the same id. Example: folders with type 2 and tag "a" are equal even with different names,
	 * but a file with id 7 never equals a folder with id 7.
	 */
	public boolean equals(Object object) {
		if (! (object instanceof QVFFileInfo) ) {
			return false;
		}
		QVFFileInfo target = (QVFFileInfo) object;
		if ( target.isFolder()) {
			if (! isFolder() ) return false;
			// The target's tag is dereferenced, so it must not be null.
			return target.getFolderType() == getFolderType() && target.getFolderTag().equals(getFolderTag());
		}
		if ( isFolder() ) {
			return false;
		}
		// Name, version and all other fields are ignored when comparing files.
		return target.getId() == getId();	
	}

	public int getId() {
		return id_;
	}

	public void setId(int id) {
		id_ = id;
	}

	public String getFolderTag() {
		return folderTag_;
	}

	public void setFolderTag(String folderTag) {
		folderTag_ = folderTag;
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	public String getTitle() {
		return title_;
	}

	public void setTitle(String title) {
		title_ = title;
	}

	public String getDescription() {
		return description_;
	}

	public void setDescription(String description) {
		description_ = description;
	}

	public boolean isFolder() {
		return folder_;
	}

	public void setFolder(boolean folder) {
		folder_ = folder;
	}

	public void setFolderType(int folderType) {
		folderType_ = folderType;
	}
	
	public int getFolderType() {
		return folderType_;
	}

	public int getSizeKb() {
		return sizeKb_;
	}

	public void setSizeKb(int sizeKb) {
		sizeKb_ = sizeKb;
	}

	public int getVersion() {
		return version_;
	}

	public void setVersion(int version) {
		version_ = version;
	}

	public Date getModifiedDate() {
		return modifiedDate_;
	}

	public void setModifiedDate(Date modifiedDate) {
		modifiedDate_ = modifiedDate;
	}

	public boolean isCheckedOut() {
		return checkedOut_;
	}

	public void setCheckedOut(boolean checkedOut) {
		checkedOut_ = checkedOut;
	}

	public String getCheckedOutTo() {
		return checkedOutTo_;
	}

	public void setCheckedOutTo(String checkedOutTo) {
		checkedOutTo_ = checkedOutTo;
	}

	public Date getCheckedOutDate() {
		return checkedOutDate_;
	}

	public void setCheckedOutDate(Date checkedOutDate) {
		checkedOutDate_ = checkedOutDate;
	}

	public String getCheckedOutDir() {
		return checkedOutDir_;
	}

	public void setCheckedOutDir(String checkedOutDir) {
		checkedOutDir_ = checkedOutDir;
	}

	public Hashtable getAttributes() {
		return attributes_;
	}

	public void setAttributes(Hashtable attributes) {
		attributes_ = attributes;
	}
	
	public DataHandler getDataHandler() {
		return dataHandler_;
	}

	public void setDataHandler(DataHandler dataHandler) {
		dataHandler_ = dataHandler;
	}

}
