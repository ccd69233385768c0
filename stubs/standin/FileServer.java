// Stand-in for the file servers of the DBI's host, bound as FileManager
// (hec.csinterface.RmiFileManager) and DssFileManager: files on this machine under a root
// folder, a path "/a/b" naming <root>/a/b.
package standin;

import hec.csinterface.RmiFileManager;
import hec.heclib.dss.HecDataManager;
import hec.io.Identifier;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileServer implements RmiFileManager, DssFileManager {

  private File root;

  public FileServer(File root) {
    this.root = root;
  }

  public boolean writeFile(String path, String text) {
    File file = new File(root, path);
    file.getParentFile().mkdirs();
    try {
      FileWriter out = new FileWriter(file);
      out.write(text);
      out.close();
      return true;
    } catch (IOException e) {
      System.out.println("FileManager: cannot write " + file + ": " + e);
      return false;
    }
  }

  public boolean fileExists(Identifier id) {
    File file = new File(root, id.getPath());
    return id._directory ? file.isDirectory() : file.isFile();
  }

  HecDataManager dss(String file) {
    HecDataManager dm = new HecDataManager();
    dm.setDSSFileName(new File(root, file).getPath());
    return dm;
  }

  public String[] getRecord(String file, String path) {
    return dss(file).getRecord(path);
  }

  public int putRecord(String file, String path, String type, String data) {
    return dss(file).putRecord(path, type, data);
  }
}
