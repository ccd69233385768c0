// Stand-in for the maker's HecFile: a file that gives a reader and a writer on itself.
package hec.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class HecFile extends File {

  public HecFile(String path) {
    super(path);
  }

  /** A reader on the file; null when it cannot be read. */
  public BufferedReader getBufferedReader() {
    try {
      return new BufferedReader(new FileReader(this));
    } catch (IOException e) {
      System.out.println("Cannot read " + getPath() + ": " + e);
      return null;
    }
  }

  /** A writer that replaces the file; null when it cannot be written. */
  public BufferedWriter getBufferedWriter() {
    try {
      return new BufferedWriter(new FileWriter(this));
    } catch (IOException e) {
      System.out.println("Cannot write " + getPath() + ": " + e);
      return null;
    }
  }
}
