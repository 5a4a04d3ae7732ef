package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* The main XmlNode class is very generic so that it can be re-used for de-serialising
* any XML object. It handles the basic XML structure by building up a tree and
* providing generic accessors 
*/
public final class XmlNode {
    public Hashtable attributes = new Hashtable();
    private Hashtable children = new Hashtable();

    /*
     * Generic accessors for attributes
     */
    public final String getAttribute(String name) {
        if (attributes.containsKey(name)) {
            return (String) attributes.get(name);
        }
        else {
            return null;
        }
    }
    
    public final int getAttributeInt(String key, int dflt) {
        String value = getAttribute(key);
        if (value == null) {
            return dflt;
        }
        else {
            return Integer.parseInt(value);
        }
    }

    public final Uuid getAttributeUuid(String key) {
        String value = getAttribute(key);
        if (value == null) {
            return null;
        }
        else {
            return new Uuid(value);
        }
    }

    /*
     * Generic accessors for children
     */    
    public final void addChild(String key, Object newNode) {
        if (!children.containsKey(key)) {
            children.put(key, newNode);
        }
        else {
            // If the object already exists, convert it into a vector
            Object existingValue = children.get(key);
            
            if (existingValue instanceof Vector) {
                // If already a vector, just add a new value
                Vector v = (Vector) existingValue;
                v.addElement(newNode);
            }
            else {
                // If currently just an object, convert to a vector
                Vector list = new Vector();
                list.addElement(existingValue);
                list.addElement(newNode);
                
                children.put(key, list);
            }
        }
    }
    
    private Object getChildValue(String key) {
        if(children.containsKey(key)) {
            return children.get(key);
        }
        else {
            return null;
        }
    }
    
    public final XmlNode getChildNode(String key, boolean required) throws Exception {
        Object obj = getChildValue(key);
        if (obj != null) {
            // If we have found the child, validate that it is of the expected type
            if (!(obj instanceof XmlNode)) {
                throw new Exception("Child '" + key + "' not an XmlNode. Actually '" + obj.getClass().getName() + "'");
            }
            
            return (XmlNode)obj;
        }
        else if (!required) {
            // If it's optional, we should escape here
            return null;
        }
        else {
            throw new Exception("Missing property '" + key + "'");
        }        
    }

    public final Vector getChildList(String key, boolean required) throws Exception {
        Object obj = getChildValue(key);
        if (obj != null) {
            // If we have found the child, we need to handle the case where there is just one
            // node, or more than one.
            
            if (obj instanceof Vector) {
                // If it is already a vector, return as-is
                return (Vector)obj;
            }
            else {
                // If not, auto-wrap the object in a vector
                Vector v = new Vector();
                v.addElement(obj);
                return v;
            }
        }
        else if (!required) {
            // If it's optional, we should escape here
            return null;
        }
        else {
            throw new Exception("Missing property '" + key + "'");
        }        
    }    
    
    /*
     * Serialisation
     */
    public final String toString() {
        StringBuffer xml = new StringBuffer();
        
        Enumeration e = children.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            writeNode(xml, key, children.get(key));
        }
        
        return xml.toString();
    }
    
    private void writeNode(StringBuffer xml, String key, Object child) {
        if (child instanceof Vector) {
            Vector v = (Vector) child;
            for(int i=0; i < v.size(); i++) {
                // Recursively call this function for each individual element in the vector
                writeNode(xml, key, v.elementAt(i));
            }
            return;
        }
        
        xml.append("<" + key);
        
        if (child instanceof XmlNode ){            
            // Write attributes. These are only applicable to real XML elements
            XmlNode node = (XmlNode) child;
            Enumeration e = node.attributes.keys();
            while(e.hasMoreElements()) {
                String attribKey = (String)e.nextElement();
                String attribValue = (String) node.attributes.get(attribKey);
                
                xml.append( " " + attribKey + "='" + attribValue + "'");
            }        
        }
        
        xml.append(">");
        
        // Don't include a CR straight away if it's a string leaf node
        if (!(child instanceof String)) {
            xml.append("\n");
        }
            xml.append(child.toString());

        xml.append("</" + key + ">\n");        
    }
}
