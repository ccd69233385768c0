/*
 * Builds the data acquisition mode's map and time window. Each activation reads the DBI catalog
 * through the data app, turns each catalog row into a dotted series name, groups the names by
 * location and replaces both the location set and the map glyph. The time window is worked out
 * fresh on each call from the workspace properties. DataStatusSummary reads the location set and
 * the time window, so it lists nothing until activate has run at least once.
 */
package wcds.cavi.client;

import hec.client.ClientApp;
import hec.client.ClientMode;
import hec.client.ClientWorkspace;
import hec.client.HecClientFrame;
import hec.data.meta.Catalog;
import hec.data.tx.DescriptionTx;
import hec.dssmapgui.client.DmgTSLocationGlyph;
import hec.dssmapgui.client.TsDataSetName;
import hec.dssmapgui.model.TSLocationSet;
import hec.dssmapgui.model.TsNode;
import hec.heclib.util.HecTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import rma.util.RMAIO;

import wcds.data.DbiDataApp;
import wcds.dataAcquisition.client.ValidationFactory;

/**
 * The data acquisition mode: the map shows the locations of the time series in the DBI's
 * catalog, and its menu opens the validation editor.  Its time window is the workspace's
 * timeWindow.start and timeWindow.end (workspace.properties, dates as "ddMMMyyyy HHmm" in the
 * workspace's time zone), else the day up to now.
 */
public class CaviDataAcqMode extends ClientMode
{
    /**
     * Starts as an empty set, not null, so getAcqTSLocationSet before the first activate gives a
     * set with no nodes.
     */
    TSLocationSet _locationSet = new TSLocationSet(new Vector());
    JMenu _menu = new JMenu("Data Acquisition");

    public CaviDataAcqMode(HecClientFrame frame)
    {
        super(frame);
        // Each action passes this mode along, so the validation code and the summary can read its
        // location set and time window.
        addMenuItem("Verify Data", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ValidationFactory.showDataVerify(CaviDataAcqMode.this, true);
            }
        });
        addMenuItem("Create Selection List", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ValidationFactory.createSelectionList(CaviDataAcqMode.this);
            }
        });
        addMenuItem("Data Status Summary", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                new DataStatusSummary(CaviDataAcqMode.this).setVisible(true);
            }
        });
    }

    void addMenuItem(String text, ActionListener listener)
    {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        _menu.add(item);
    }

    public JMenu getMenu()
    {
        return _menu;
    }

    /** Reads the DBI's catalog and puts its locations on the map. */
    public void activate()
    {
        Vector nodes = new Vector();
        Catalog catalog = null;
        // Without a data app the catalog stays null, the row loop is skipped, and the map gets a
        // glyph with no locations.
        if (DbiDataApp.app() != null)
        {
            catalog = DbiDataApp.app().retrieveCatalog(getFrame(), DescriptionTx.getDescriptionTxCatalogTemplate());
        }
        // The names of each location's series, by location.
        TreeMap locations = new TreeMap();
        for (int i = 0; catalog != null && i < catalog.size(); i++)
        {
            List row = catalog.getRow(i);
            StringBuffer name = new StringBuffer();
            for (int j = 0; j < row.size(); j++)
            {
                // Joins a row's columns with dots; for example, the row LocA, Flow, Inst, 1Hour,
                // 0, raw becomes "LocA.Flow.Inst.1Hour.0.raw".
                name.append(j > 0 ? "." : "").append(row.get(j));
            }
            // The first column is the location key; the TreeMap keeps the locations sorted by that
            // key, so the nodes are added in that order.
            if (!locations.containsKey(row.get(0)))
            {
                locations.put(row.get(0), new Vector());
            }
            ((Vector)locations.get(row.get(0))).addElement(new TsDataSetName(name.toString(), true));
        }
        for (Iterator it = locations.keySet().iterator(); it.hasNext(); )
        {
            Object location = it.next();
            nodes.addElement(new TsNode(location.toString(), (Vector)locations.get(location)));
        }
        // Replaced on each activation, so a summary opened later sees the catalog as it was last
        // read.
        _locationSet = new TSLocationSet(nodes);
        getFrame().getMapPanel().removeAllGlyphs();
        getFrame().getMapPanel().addGlyph(new DmgTSLocationGlyph(_locationSet));
    }

    public TSLocationSet getAcqTSLocationSet()
    {
        return _locationSet;
    }

    public void getTimeWindow(HecTime startTime, HecTime endTime)
    {
        ClientWorkspace wksp = ClientApp.Workspace();
        long end = RMAIO.parseDate(wksp.getProperty("timeWindow.end"), wksp.getTimeZone());
        // A missing or unparsable end date (the parse gives Long.MIN_VALUE) falls back to the
        // current time.
        if (end == Long.MIN_VALUE)
        {
            end = System.currentTimeMillis();
        }
        long start = RMAIO.parseDate(wksp.getProperty("timeWindow.start"), wksp.getTimeZone());
        if (start == Long.MIN_VALUE)
        {
            // The default start is one day before the end, whether the end was configured or
            // defaulted: 24 × 3,600,000 = 86,400,000 ms.
            start = end - 24 * 3600000L;
        }
        startTime.setTimeInMillis(start);
        endTime.setTimeInMillis(end);
    }
}
