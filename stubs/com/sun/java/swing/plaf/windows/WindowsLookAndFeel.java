// Stand-in for the Windows look and feel, which this JDK lacks: like the real one away from
// Windows it reports itself unsupported, so UIManager.setLookAndFeel refuses it and the
// default look and feel stays.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public class WindowsLookAndFeel extends BasicLookAndFeel {

  public String getName() {
    return "Windows";
  }

  public String getID() {
    return "Windows";
  }

  public String getDescription() {
    return "The Windows look and feel";
  }

  public boolean isNativeLookAndFeel() {
    // This is false even on Windows, unlike the real one.
    return false;
  }

  public boolean isSupportedLookAndFeel() {
    return false;
  }
}
