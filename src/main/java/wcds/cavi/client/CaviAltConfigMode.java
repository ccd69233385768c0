package wcds.cavi.client;

import hec.client.ClientApp;
import hec.client.ClientMode;
import hec.client.HecClientFrame;
import hec.io.Identifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import wcds.cavi.model.Forecast;
import wcds.cavi.server.ForecastRunCtrlJDialog;

/**
 * The alternative configuration mode: the map lists the forecasts of the workspace's cavi child
 * workspace, the selected one highlighted; its menu opens the run dialog of the selected forecast.
 */
public class CaviAltConfigMode extends ClientMode
{
    JMenu _menu = new JMenu("Alternative Configuration");
    DefaultListModel _forecastNames = new DefaultListModel();
    JList _forecastList = new JList(_forecastNames);
    Forecast _forecast = null;

    public CaviAltConfigMode(HecClientFrame frame)
    {
        super(frame);
        JMenuItem run = new JMenuItem("Run Forecast");
        run.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                displayForecastRunDialog();
            }
        });
        _menu.add(run);
    }

    public JMenu getMenu()
    {
        return _menu;
    }

    /** Lists the workspace's forecasts on the map. */
    public void activate()
    {
        // The list is rebuilt on each activation, so forecasts added or removed since the last one
        // show.
        _forecastNames.removeAllElements();
        Vector ids = ClientApp.Workspace().getManagerIDList("cavi", Forecast.class.getName());
        for (int i = 0; i < ids.size(); i++)
        {
            addForecastId((Identifier)ids.elementAt(i));
        }
        getFrame().getMapPanel().removeAllGlyphs();
        getFrame().getMapPanel().addGlyph(_forecastList);
        // The selection is kept in _forecast across activations; selecting by name restores the
        // highlight in the rebuilt list.
        if (_forecast != null)
        {
            _forecastList.setSelectedValue(_forecast.getIdentifier().getName(), true);
        }
    }

    public void addForecastId(Identifier id)
    {
        // Names are kept unique; an identifier with a name already listed adds nothing.
        if (!_forecastNames.contains(id.getName()))
        {
            _forecastNames.addElement(id.getName());
        }
    }

    /** Opens the forecast of the name as the selected one; false when the workspace has none. */
    public boolean setSelectedForecast(String name)
    {
        Forecast forecast = (Forecast)ClientApp.Workspace().openManagerByName("cavi", Forecast.class.getName(), name);
        // On an unknown name the previous selection is kept.
        if (forecast == null)
        {
            return false;
        }
        _forecast = forecast;
        _forecastList.setSelectedValue(name, true);
        return true;
    }

    public Forecast getForecast()
    {
        return _forecast;
    }

    /** Shows the run dialog of the selected forecast; null when none is selected. */
    public ForecastRunCtrlJDialog displayForecastRunDialog()
    {
        if (_forecast == null)
        {
            return null;
        }
        ForecastRunCtrlJDialog dialog = new ForecastRunCtrlJDialog(getFrame(), _forecast);
        dialog.setVisible(true);
        return dialog;
    }
}
