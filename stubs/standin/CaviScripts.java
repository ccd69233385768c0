// Stand-in for the script host of the client application CAVI (the scripts that its users run in
// it): tries a read outside the client, starts CAVI on the workspace given, makes the
// alternative configuration mode current as a user does, and makes the script calls of
// wcds.script and wcds.runGageInterp, printing what they give.  CAVI stays open.
//   java standin.CaviScripts <workspace directory>
package standin;

import hec.hecmath.HecMath;
import hec.io.TimeSeriesContainer;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import wcds.runGageInterp.RunGageInterp;
import wcds.script.Forecast;
import wcds.script.Oracle;

public class CaviScripts {

  static final String GAUGE1 = "Gauge1.Stage.Inst.15Minutes.0.raw";

  public static void main(String[] args) throws Exception {
    try {
      Oracle.read(GAUGE1);
    } catch (IllegalStateException e) {
      System.out.println("Read outside the client: " + e.getMessage());
    }
    wcds.cavi.client.CAVI.main(args);
    System.out.println("Workspace: " + wcds.script.CAVI.Workspace().getTitleName());

    Oracle.setTimeWindow("01Jan2024 0000", "01Jan2024 0100");
    print(GAUGE1, Oracle.read(GAUGE1));
    print("Gauge9.Stage.Inst.15Minutes.0.raw", Oracle.read("Gauge9.Stage.Inst.15Minutes.0.raw"));

    final JMenuItem altConfig = wcds.script.CAVI.frame().getJMenuBar().getMenu(1).getItem(1);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        altConfig.doClick();
      }
    });
    System.out.println("Created: " + Forecast.createForecast("01Jan2024,0600", "", ""));
    System.out.println("Created again: " + Forecast.createForecast("01Jan2024,0600", "", ""));
    System.out.println("Opened: " + Forecast.openForecast("2024.01.01-0600"));
    System.out.println("Forecasts: " + Arrays.toString(Forecast.getForecastList()));
    String[] alternatives = Forecast.getAltList();
    System.out.println("Alternatives: " + Arrays.toString(alternatives));
    System.out.println("Selected: " + Forecast.setSelectedForecast("2024.01.01-0600"));
    Forecast.setSelectedAlts(new Vector(Arrays.asList(alternatives)));
    System.out.println("Its alternatives: " + Arrays.toString(Forecast.getAlternativeList()));
    Forecast.recomputeAll();
    System.out.println("Run dialog: " + Forecast.displayRunForecastDialog().getTitle() + "\n" + Forecast.getSelectedForecast());

    new RunGageInterp(null, new Date(), null).runInterp();
  }

  static void print(String name, HecMath math) {
    if (math == null) {
      System.out.println(name + ": none");
      return;
    }
    TimeSeriesContainer tsc = (TimeSeriesContainer)math.getData();
    System.out.println(name + ": " + Arrays.toString(tsc.values));
  }
}
