// Stand-in for the maker's Transaction: the mark of a request sent to a server (wcds.lang.Action
// and DssAction carry it).
package hec.lang;

public interface Transaction {
}
