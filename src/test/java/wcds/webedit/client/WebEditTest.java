package wcds.webedit.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.data.tx.DescriptionTx;
import hec.webedit.client.WebEditFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import wcds.StandIns;
import wcds.data.DbiDataApp;
import wcds.data.DbiDataAppTest;
import wcds.dbi.RmiDbiWrapper;

/** WebEdit started as its main does, under a display, on the dbi.server of ~/webedit.properties. */
class WebEditTest {

  /**
   * Searches depth-first, trying children in order, so the first JList reached wins; returns null
   * when the tree has none.
   */
  static JList findList(Component c) {
    if (c instanceof JList) {
      return (JList)c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container)c).getComponents()) {
        JList list = findList(child);
        if (list != null) {
          return list;
        }
      }
    }
    return null;
  }

  @Test
  void connectsAndListsTheStoredSeries() throws Exception {
    StandIns standIns = DbiDataAppTest.startDbi();
    String home = System.getProperty("user.home");
    try {
      DescriptionTx desc = new DescriptionTx("Dam2.Elev.Inst.15Minutes.0.raw");
      DbiDataApp.buildApp("test", new RmiDbiWrapper(DbiDataAppTest.URL))
          .storeTimeSeriesData(null, DbiDataAppTest.series(desc, new long[] {0L}, new double[] {812.4}), 100, false);
      DbiDataApp.clearApp();

      Path userHome = Files.createTempDirectory("home");
      Files.write(userHome.resolve("webedit.properties"), ("dbi.server=" + DbiDataAppTest.URL + "\n").getBytes());
      // Set only after the store, so that main reads the temporary webedit.properties.
      System.setProperty("user.home", userHome.toString());
      WebEdit.main(new String[0]);

      WebEditFrame frame = null;
      // When several WebEditFrames are showing, the last one in Window.getWindows order is kept.
      for (Window w : Window.getWindows()) {
        if (w instanceof WebEditFrame && w.isShowing()) {
          frame = (WebEditFrame)w;
        }
      }
      assertNotNull(frame);
      JList list = findList(frame);
      // One value was stored under one description, so the list holds exactly that description's
      // string.
      assertEquals(1, list.getModel().getSize());
      assertEquals(desc.toString(), list.getModel().getElementAt(0));
      assertTrue(DbiDataApp.getDbiDataApp().isLoggedOn());
      frame.dispose();
    } finally {
      System.setProperty("user.home", home);
      standIns.stop();
    }
  }
}
