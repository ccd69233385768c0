package wcds.util;

import hec.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Loads office information from a text file located in the sup directory
 */
public class OfficeInformation
{

    //-------------------------------------------------------------------------
    //  Static Attributes
    //-------------------------------------------------------------------------

    /** Path to the officeInfo file */
    private static String fileName =
        System.getProperty("CWMS_EXE", ".") + "/sup/officeInfo";

    /** Whether this is already loaded*/
    private static boolean alreadyLoaded = false;

    /** Cache of office data*/
    private static Vector officeList = new Vector();

    private static final String reserved = "Reserved";

    private static final boolean DEBUGGING = false;


    //---------------------------------------------------------------
    //  OfficeData - class for containing data for an office
    //---------------------------------------------------------------

    /**
     * Class for containing information about an individual office
     */
    public static class OfficeData
    {

        /** Office name*/
        String name = null;

        /** Office symbol*/
        String symbol = null;

        /** Office id*/
        String id = null;

        /** Office eroc*/
        String eroc = null;

        /** Office base port*/
        int portBase = 0;

        /**
         * Constructor
         * @param name
         *           name of office
         * @param symbol
         *           office symbol
         * @param id
         *           office id
         * @param eroc
         *           enterprise routing office code
         * @param portBase
         *           office's base port
         */
        public OfficeData(String name, String symbol, String id,
                          String eroc, int portBase )
        {
            this.name = name;
            this.symbol = symbol;
            this.id = id;
            this.eroc = eroc;
            this.portBase = portBase;
        }
    }


    //---------------------------------------------------------------
    //  STATIC INITIALIZER
    //---------------------------------------------------------------

    static
    {
         // The load runs once, when the class is first used. A failure is only printed, and the
         // lookups then return null or 0.
         String errmess = loadOfficeInfo();
         if (errmess != null)
         {
            System.out.println("Error loading Office Information!");
            System.out.println(errmess);
         }
    }


    //---------------------------------------------------------------
    //  loadOfficeInfo - load office info into officeList
    //---------------------------------------------------------------

    /**
     * Loads office information from specified text file
     * File should be on each line contain name, symbol, id, eroc, portBase
     * Example line of file: Vicksburg,MVK,mvk4,VIX,65
     * Method fills list used by all static methods in this class
     *
     *  @return null if successful, error message if failed
     */
    public static String loadOfficeInfo()
    {
       // Once a load succeeds, later calls return at once and never reread the file.
       if (alreadyLoaded)
           return null;

       // initialization
       String errfrag = "Office info not available, ";
       int linenum = 0;

       String inline = "";
       // A failed earlier attempt may have left entries behind, so the list is cleared before
       // reading again.
       officeList.setSize(0);

       //
       // read the file into memory
       //
       BufferedReader br = null;
       try
       {
          // open the text file
          br = new BufferedReader(new FileReader(fileName));

          // read the file line by line
          while ( (inline=br.readLine()) != null )
          {
              ++linenum;
              // Lines are trimmed first, so indented comment lines and blank lines are skipped
              // too.
              inline = inline.trim();
              if (inline.length() > 0 &&
                  inline.charAt(0) != '#')
              {
                  try
                  {
                      StringTokenizer st = new StringTokenizer(inline, ",");
                      String name = st.nextToken().trim();
                      String symbol = st.nextToken().trim();
                      String id = st.nextToken().trim();
                      String eroc = st.nextToken().trim();
                      String portString = st.nextToken().trim();
                      // The last field is in thousands and is scaled here, so 65 becomes 65000; a
                      // missing or unparsable value parses as -1 and becomes -1000.
                      int portBase = Util.parseInt(portString, -1) * 1000;
                      // Only bases from 10000 to 99000 pass, meaning file values 10 through 99.
                      // One bad line aborts the whole load rather than skipping the line.
                      if ( portBase < 10000 || portBase > 99000 )
                          return errfrag + "invalid base port number on line " +
                                 linenum + " of " + fileName;
                      synchronized(officeList)
                      {
                          officeList.addElement(new OfficeData(name, symbol, id, eroc, portBase));
                      }
                  }
                  catch (Exception e)
                  {
                      // Fewer than five comma fields makes nextToken throw, which lands here.
                      // Extra fields after the fifth are ignored.
                      return errfrag + "unable to parse line " + linenum +
                                       " of " + fileName;
                  }
              }
          }
          // This is reached only when every line parses.
          br.close();
       }
       catch (Exception e)
       {
           return errfrag + e.toString();
       }
       finally
       {
           // The early returns above close the reader here.
           try { if (br != null) br.close(); } catch (Exception e) {}
       }

       // An empty list is reported as an error and leaves alreadyLoaded false, so a later call
       // reads the file again.
       if (officeList.size() == 0)
           return "No offices read from file " + fileName;
       else
       {
           // This is set only after a full successful read, so lookups keep returning null or 0
           // until then.
           alreadyLoaded = true;
           return null;
       }
    }

    /**
     * Allows getting office name from symbol
     * @param symbol
     *               office seymbol, i.e.: MVK
     * @return name of office
     *         i.e., with MVK would return Vicksburg
     */
    public static String getNameFromSymbol(String symbol)
    {
        // Every lookup returns the first match in file order, compared ignoring case. Duplicate
        // symbols, ids or erocs resolve to the earliest line.
        if (!alreadyLoaded)
            return null;

        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                // A null argument never matches, so the result is null.
                if (od.symbol.equalsIgnoreCase(symbol))
                    return od.name;
            }
        }

        return null;
    }

    /**
     * Allows getting enterprise routing office code from a office id
     * @param id
     *           office id
     * @return enterprise routing office code
     */
    public static String getEROCFromID(String id)
    {
        if (!alreadyLoaded)
            return null;
        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.id.equalsIgnoreCase(id))
                    return od.eroc;
            }
        }

        return null;
    }

    /**
     * Gets office ID from enterprise routing office code
     * @param eroc
     *             enterprise routing office code
     * @return office id
     */
    public static String getIDFromEROC(String eroc)
    {
        if (!alreadyLoaded)
            return null;
        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.eroc.equalsIgnoreCase(eroc))
                    return od.id;
            }
        }

        return null;
    }

    /**
     * Returns office id from office symbol
     * @param symbol
     *               three lettered office symbol
     * @return office id
     */
    public static String getIDFromSymbol(String symbol)
    {
        if (!alreadyLoaded)
            return null;

        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.symbol.equalsIgnoreCase(symbol))
                    return od.id;
            }
        }

        return null;
    }

    /**
     * Allows getting enterprice routing office code from 3 letterd office symbol
     * @param symbol
     *              three lettered office symbol
     * @return  enterprise routing office code
     */
    public static String getEROCFromSymbol(String symbol)
    {
        if (!alreadyLoaded)
            return null;

        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.symbol.equalsIgnoreCase(symbol))
                    return od.eroc;
            }
        }

        return null;
    }

    /**
     * Allows getting office base port from office symbol
     * @param symbol
     *              three lettered office symbol
     * @return  office base port numnber
     */
    public static int getBasePortFromSymbol(String symbol)
    {
        // The int lookups use 0 for both not loaded and not found. A real base is never below
        // 10000, so 0 cannot be mistaken for one.
        if (!alreadyLoaded)
            return 0;

        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.symbol.equalsIgnoreCase(symbol))
                    return od.portBase;
            }
        }

        return 0;
    }

    /**
     * Allows getting office name from enterprise routing office code
     * @param eroc
     *              enterprise routing office code
     * @return name of office
     */
    public static String getNameFromEROC(String eroc)
    {
        if (!alreadyLoaded)
            return null;

        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.eroc.equalsIgnoreCase(eroc))
                    return od.name;
            }
        }

        return null;
    }

    /**
     * Allows getting 3 letter office symbol from enterprise routing office code
     * @param eroc
     *             enterprise code
     * @return 3 letter office symbol
     */
    public static String getSymbolFromEROC(String eroc)
    {
        if (!alreadyLoaded)
            return null;

        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.eroc.equalsIgnoreCase(eroc))
                    return od.symbol;
            }
        }

        return null;
    }

    /**
     * Allows getting office base port from enterprise routing office code
     * @param eroc
     *              enterprise routing office code
     * @return  office base port numnber
     */
    public static int getBasePortFromEROC(String eroc)
    {
        if (!alreadyLoaded)
            return 0;

        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.eroc.equalsIgnoreCase(eroc))
                    return od.portBase;
            }
        }

        return 0;
    }

    /**
     * Allows getting name of an office by its id
     *
     * @param id
     *          office id
     * @return office name
     */
    public static String getNameFromID(String id)
    {
        if (!alreadyLoaded)
            return null;

        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.id.equalsIgnoreCase(id))
                    return od.name;
            }
        }

        return null;
    }

    /**
     * Allows getting three letter office symbol from office id
     * @param id
     *        office id
     * @return  three letter office symbol
     */
    public static String getSymbolFromID(String id)
    {
        if (!alreadyLoaded)
            return null;

        OfficeData od = null;
        synchronized (officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.id.equalsIgnoreCase(id))
                    return od.symbol;
            }
        }

        return null;
    }

    /**
     * Allows getting office base port from office id
     * @param id
     *              office id
     * @return office base port numnber
     */
    public static int getBasePortFromID(String id)
    {
        if (!alreadyLoaded)
            return 0;

        OfficeData od = null;
        synchronized(officeList)
        {
            for (int i=0; i<officeList.size(); ++i)
            {
                od = (OfficeData)officeList.elementAt(i);
                if (od.id.equalsIgnoreCase(id))
                    return od.portBase;
            }
        }

        return 0;
    }
}
