// Stand-in for the maker's client workspace: the workspace a client application has open.
package hec.client;

public class ClientWorkspace {

  protected String _titleName = null;

  public String getTitleName() {
    return _titleName;
  }
}
