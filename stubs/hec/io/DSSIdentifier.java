// Stand-in for the maker's DSSIdentifier: a record of a DSS file, by file name and pathname.
package hec.io;

public class DSSIdentifier {

  private String fileName;
  private String dssPath;

  public DSSIdentifier(String fileName, String dssPath) {
    this.fileName = fileName;
    this.dssPath = dssPath;
  }

  public String getFileName() {
    return fileName;
  }

  public String getDSSPath() {
    return dssPath;
  }
}
