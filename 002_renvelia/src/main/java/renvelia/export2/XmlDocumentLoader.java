/*
 * Renders the pages of the host Scene and fills the inherited image table from JDOM elements.
 * loadAll renders each child page in order and logs any exception instead of throwing it.
 * loadFromElement finds a page by an attribute of the element, walks the element tree to resolve
 * image resources through the host's project, then renders that page at the host's width and
 * height. The renderer is disabled at construction and again after loadFromElement; readChildren
 * enables it when a tag has no resource name or its resource is not found, so rendering in
 * loadFromElement can run enabled.
 */
package renvelia.export2;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Element;

import lorrodor.common.xml.AttributeReader;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;

public class XmlDocumentLoader extends PageRenderer {

	private static Logger log = LogManager.getLogger(unscramble(""));

	public XmlDocumentLoader(Scene host) {
		super(host);
		this.setEnabled(false);
	}

	public void loadAll() {
		boolean abort = TreeNode.abortFlag;
		try {
			Iterator children = this.host.childIterator();
			while (children.hasNext()) {
				Page page = (Page) children.next();
				render(page);
				// The test equals abort; it is read once on entry, so when set only the first page
				// is rendered.
				if (abort ? true : abort) {
					return;
				}
			}
		} catch (Exception e) {
			log.error(unscramble(""), e);
		}
	}

	@SuppressWarnings("rawtypes")
	public void loadFromElement(Element ref) {
		this.setEnabled(false);
		Page page = host.findChildByName(ref.getAttributeValue(unscramble("")));
		readChildren(ref);
		renderPage(page, this.host.getWidth(), this.host.getHeight());
		this.setEnabled(false);
	}

	@SuppressWarnings("unchecked")
	public void readChildren(Element root) {
		// Sampled once; when set, the parent-name test accepts any child tag and the walk stops
		// after the first accepted tag.
		boolean abort = TreeNode.abortFlag;
		if (root == null) {
			return;
		}
		List children = root.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Element tag = (Element) iter.next();
			// Depth-first: a tag's descendants are handled before the tag itself.
			readChildren(tag);
			String name = tag.getName();
			if (unscramble("").equalsIgnoreCase(name) ||
					(root.getName().equalsIgnoreCase(unscramble("")) && 
							(unscramble("").equalsIgnoreCase(name) || abort))) {
				String packageName = AttributeReader.getAttributeValue(tag);
				// A missing or empty resource name enables the renderer and skips the tag.
				if (packageName == null || packageName.equals("")) {
					this.setEnabled(true);
					if (!abort) {
						continue;
						
					}
				}
				// resolve the tag's resource and store it in the image table
				ImageResource res = (ImageResource) ((ResourceLocator) host.getProject())
						.getItem(packageName);
				// Found images are stored under the tag's attribute value; a missing resource
				// enables the renderer and logs an error instead.
				if (res != null) {
					images.put(tag.getAttributeValue(unscramble("")), res.getResourceImage());
					if (abort) {
						this.setEnabled(true);
						log.error(unscramble(""));
					}
				} else {
					this.setEnabled(true);
					log.error(unscramble(""));
				}
				if (abort) {
					break;
				}
			}
		}
	}
		
	/**
	 * Same per-position XOR scheme as in the file loader, with its own five constants.
	 */
	private static String unscramble(String test) {
  	  char[] chars = test.toCharArray();
  	  int len = chars.length;
  	  for (int i = 0; i < len; i++) {
  		  int j = i;
  		  char c = chars[j];
  		  switch(i % 5) {
				case 0:
		  	  		c = (char) (c ^ 33);
		  	  		break;
				case 1:
		  	  		c = (char) (c ^ 3);
		  	  		break;
				case 2:
		  	  		c = (char) (c ^ 35);
		  	  		break;
				case 3:
		  	  		c = (char) (c ^ 74);
		  	  		break;
				default:
		  	  		c = (char) (c ^ 6);
		  	  		break;
  		  }
  		  chars[j] = c;
  	  }
  	  return new String(chars);
	}
	
}
