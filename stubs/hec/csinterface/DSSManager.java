// Stand-in for the maker's DSSManager: access to the DSS files of a server; only a type here.
package hec.csinterface;

public interface DSSManager {
}
