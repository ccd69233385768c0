// Stand-in for the maker's UserLoginStatus: one login as a login server reports it.
package hec.model;

import java.io.Serializable;

public class UserLoginStatus implements Serializable {

  private String loginName = null;
  private String url = null;
  /** The application the user logged in with. */
  public String appName = null;

  public UserLoginStatus(String loginName, String url, String appName) {
    this.loginName = loginName;
    this.url = url;
    this.appName = appName;
  }

  public String getLoginName() {
    return loginName;
  }

  /** The URL of the user's LoginCallback, such as //host:port//Name. */
  public String getUrl() {
    return url;
  }
}
