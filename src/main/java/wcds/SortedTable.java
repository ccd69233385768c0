/*
 * Extends Hashtable so its keys can be read back in order: getSortedKeyList sorts their text by
 * insertion, and getSortedKeyObjects passes them to RMASort with the first key's class. The
 * one-argument put stores an empty value, so the table acts as a set of names, and the field
 * methods read or write this object's fields by reflection.
 */
package wcds;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;

import rma.util.RMASort;

public class SortedTable extends Hashtable implements AsciiSerializable {

    public synchronized Object put(Object key, Object obj) {
        return super.put(key, obj);
    }

    public synchronized Object put(Object key) {
        // A non-String key prints a message and ends the whole JVM with status 0 instead of being
        // stored.
        if (!(key instanceof String)) {
            System.out.println("Sorted Table Key not a String");
            System.exit(0);
        }
        return super.put(key, "");
    }

    public Object[] getSortedKeyObjects() {
       	return getSortedKeyObjects(true);
    }

    public Object[] getSortedKeyObjects(boolean ascending) {
	if (isEmpty())
	    return null;
	Enumeration e = keys();
	Object [] array = new Object [size()];
	int ii=0;
	while (e.hasMoreElements()) {
	    array[ii] = e.nextElement();
	    ii++;
	}
	// The runtime class of whichever key the enumeration yields first is used to sort the whole
	// array.
	Class c = array[0].getClass();
	RMASort.quickSort(c, array, ascending);
	return array;
    }

    /**
     * This returns the keys, of the hashtable, in alphabetical order.
     * It returns null if the hashtable is empty, so check for that!!
     */
    public String [] getSortedKeyList() {
	String [] list = null;
	if (isEmpty())
	    return list;
	list = new String [size()];
	Enumeration e = keys();
	list[0] = e.nextElement().toString();
	String tmp1, tmp2=null;
	int i, j=0, k;
	// Insertion sort on the keys' toString text: each key goes before the first entry it is
	// strictly less than, so equal text lands after earlier entries; Double keys 5.0 and 10.0 come
	// out as "10.0" then "5.0", since '1' sorts before '5'.
	for (i=1; i < size(); i++) {
	    tmp1 = e.nextElement().toString();
	    for (j=0; j < i; j++) {
		if (tmp1.compareTo(list[j]) < 0)
		    break;
	    }
	    if (j < i) {
		for (k=i; k>j; k--)
		    list[k] = list[k-1];
	    }
	    list[j] = tmp1;
	}
	return list;
    }

    public Object getFieldObject(Field fld) {
	try {
	    // Returns null both when the field holds null and when access is refused.
	    return fld.get(this);
	}
	catch (IllegalAccessException e) {
	}
	return null;
    }

    public boolean setFieldObject(Field fld, Object fobj) {
	try {
	    // Returns false when access is refused or when the value or target does not suit the
	    // field.
	    fld.set(this, fobj);
	    return true;
	}
	catch (IllegalAccessException e) {
	}
	catch (IllegalArgumentException e) {
	}
	return false;
    }

    public static void main (String [] args) {
	SortedTable hash = new SortedTable();
	hash.put(new Double(0.0), "duh0");
	hash.put(new Double(10.0), "duh10");
	hash.put(new Double(15.0), "duh15");
	hash.put(new Double(20.0), "duh20");
	hash.put(new Double(5.0), "duh5");
	hash.put(new Double(25.0), "duh25");
	Enumeration e = hash.keys();
	Object key;
	while (e.hasMoreElements()) {
	    key = e.nextElement();
	    System.out.println(key+"  "+hash.get(key));
	}
	System.out.println("=========================");
	String [] list = hash.getSortedKeyList();
	for (int ii=0; ii<list.length; ii++) {
	    System.out.println(list[ii]+"  "+hash.get(list[ii]));
	}
	System.out.println("=========================");
	Object [] array = hash.getSortedKeyObjects();
	for (int ii=0; ii<list.length; ii++) {
	    System.out.println(array[ii]+"  "+hash.get(array[ii]));
	}
    }

}
