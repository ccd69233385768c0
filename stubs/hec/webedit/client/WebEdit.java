// Stand-in for the maker's WebEdit application: it keeps the url of the database interface
// server (the DBI), which loadDbiUrl reads as dbi.server from webedit.properties in the user's
// home folder.
package hec.webedit.client;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class WebEdit {

  protected static String dbiUrl = null;

  public WebEdit() {
  }

  public static void loadDbiUrl() {
    File file = new File(System.getProperty("user.home"), "webedit.properties");
    try {
      Properties prop = new Properties();
      FileInputStream in = new FileInputStream(file);
      prop.load(in);
      in.close();
      dbiUrl = prop.getProperty("dbi.server");
    } catch (Exception e) {
      System.out.println("Cannot read " + file + ": " + e);
    }
  }
}
