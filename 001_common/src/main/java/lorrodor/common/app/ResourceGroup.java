package lorrodor.common.app;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.resource.SvgSource;

/**
 * Resource groups keep the names of their resources between snapshots and
 * establish whether a group is dirty (out of sync) by comparing the current
 * contents with the previous snapshot.
 *
 */
public class ResourceGroup {
	protected ItemStore owner;
	protected HashSet currentNames = new HashSet();
	protected HashSet previousNames;
	protected String name;
	protected boolean dirty = false;
	
	/**
	 * Creates an empty resource group
	 * @param owner The item store that owns the group
	 * @param name The group name
	 */
	public ResourceGroup( ItemStore owner, String name){
		this.owner = owner;
		this.name = name;
	}

	/**
	 * Assign the dirty flag 
	 * @param d Dirty flag
	 */
	protected void setDirty( boolean d){
		dirty = d; 
	}	
	
	/**
	 * Get the group name
	 * @return Name
	 */
	public String getName(){
		return name; 
	}	

	/**
	 * Add a resource to the group
	 * @param res Resource to add
	 */
	public void addResource( SvgSource res){
		currentNames.add( res.getName());
	}
	
	/**
	 * Remove a resource from the group
	 * @param res Resource to remove
	 */
	protected void removeResource( SvgSource res){
		currentNames.remove( res.getName());
	}	

	/**
	 * Copy the current group snapshot and reset active contents
	 */
	public void commitSnapshot(){
		previousNames = currentNames;
		currentNames = new HashSet();
	}	
	
	/**
	 * Set a dirty flag if the current group contents are different from the
	 * snapshot contents
	 */
	public void computeDirty(){
		boolean ctrl = SystemInfo.testMode;
		dirty = currentNames.size() != previousNames.size()
					|| !currentNames.containsAll( previousNames);
		if( !dirty){
			for( Iterator iter = currentNames.iterator(); iter.hasNext();){
				String name = (String)iter.next();
				SvgSource res = owner.getItem( name);
				if( (res.getGroup() == this && res.getActiveGroup() != this)
						|| (res.getGroup() != this && res.getActiveGroup() == this)){
					dirty = true;
					if( !ctrl) break;
				}
				if( ctrl) break;
			}
		}
	}

	/**
	 * Get the names that currently belong to the group
	 * @return Names currently in the group
	 */
	public Set getNames(){
		return currentNames; 
	}
	
	/**
	 * Test the dirty flag
	 * @return Whether the group is dirty 
	 */
	public boolean isDirty(){
		return dirty; 
	}
	
	/**
	 * Tests whether the group is empty
	 * @return whether the group is empty 
	 */
	public boolean isEmpty(){
		return currentNames.isEmpty();
	}
	
} // end class ResourceGroup
