/*
 * Draws a bar chart of y against x into an off-screen image on an AWT canvas, and paint and update
 * copy that image to the screen. drawPlot stores the data arrays (int, long, short or double) and
 * caches their min/max, and adjustYMinMax rounds the y maximum up to a whole number of ticks. draw
 * then clears the buffer, lays out the axes and ticks, and addGraph fills one bar per sample. An x
 * array of long values that falls within recent time gets an hour-based time axis; drawTimeXAxis
 * leaves the axis start, scale and zone offset in fields that addGraph reads. Because the min/max
 * stay cached, new data should go through newPlot, which clears them first, and all logging goes
 * through the owning StatusClient.
 */
package wcds.message.statusClient;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class XYPlot extends Canvas implements Serializable
{
   /**
    * Owning client; used for logging and, on the time axis, for its outputLevel, plotInLocalTime
    * flag and local calendar.
    */
   StatusClient statusClient = null;

   private static final boolean XYPlotDebug = false;
   static final int MAX_XTICKS = 16;
   static final int MAX_YTICKS = 16;
   static final int MAX_SMALL_XTICKS = 8;
   static final int MAX_SMALL_YTICKS = 8;
   static final int TICK_LEN = 4;
   static final int SMALL_TICK_LEN = 2;
   static final long MSECS_PER_HOUR = 60*60*1000;
   /**
    * These formatters are static, so each drawTimeXAxis call sets the time zone for every XYPlot
    * instance.
    */
   private static final SimpleDateFormat xTimeLabel = new SimpleDateFormat("HH");
   private static final SimpleDateFormat xDateLabel = new SimpleDateFormat("ddMMM");
   private Date xDate = new Date();

   private int width, height;
   private double xScaleFac = 1.0, yScaleFac = 1.0;
   private double xMagFac = 1.0, yMagFac = 1.0;
   /**
    * Transient, so a deserialized plot has no buffer until setWidHt or createOffScrImage builds
    * one.
    */
   private transient Image offScrImage;
   private transient Graphics offScrGc;
   private transient Image pixImage;
   private int curWid, curHt;
   private Point orig;
   private double xScale = 1.0, yScale = 1.0;
   private boolean yMinimumAwaysZero = false;
   private boolean yAxisOnRight = false;
   private boolean forcePlotWidth = false;
   private double xRange = 1.0, yRange = 1.0;
   /**
    * Last data passed to drawPlot, kept so draw can rebuild the whole picture after a color or
    * size change.
    */
   private Object x, y;
   /**
    * Set only once drawPlot gets two non-null arrays; until then draw, and therefore the color
    * setters, do nothing.
    */
   private boolean enableDraw = false;
   private double tickGap;
   private int[] xTickPt;
   private Color graphColor = Color.blue;
   private int[] xMinmax = null, yMinmax = null;
   /**
    * Cached min/max pairs of the same element type as the data; null means the next drawPlot
    * recomputes them.
    */
   Object xMinmaxObj = null, yMinmaxObj = null;
   private FontMetrics pFont;
   private int fontSize = 6;
   private Font font = new Font("Helevetica", Font.BOLD, fontSize);
   private double xSizeRatio = 1.0;
   private double ySizeRatio = 1.0;
   private int graphWid, graphHt;
   private boolean isTimeScale = false;
   private double mSecsPerPixel = 1.0;
   /**
    * Time-axis start in milliseconds, aligned to the hour and shifted by timeZoneOffset; written
    * by drawTimeXAxis and read by addGraph.
    */
   private long beginHour = 0;
   /**
    * Zone plus daylight offset in milliseconds when plotting in local time, otherwise 0.
    */
   private long timeZoneOffset = 0;
   private boolean plotGapsGray = false;

   private int numXTicks = 6;
   private int numYTicks = 4;
   private int hoursPerSmallXTick = 3;
   private int numSmallXTicks = 3;
   private int numSmallYTicks = 2;
   private int tickLen;



   public XYPlot(StatusClient statusClient, int wd, int hgt)
   {
      this.statusClient = statusClient;

      width = wd;
      height = hgt;
      // Two-element zero arrays let addNotify call drawPlot before real data exists; that call
      // caches their min/max, so later data must come through newPlot to be rescaled.
      x = new long[] { 0, 0 };
      y = new int[] { 0, 0 };
   } // XYPlot

   public void addNotify()
   {
      super.addNotify();
      // A peer exists here, so createImage can succeed; the template sets pFont before drawPlot
      // reaches code that measures labels with it.
      setWidHt(width, height);
      createPlotTemplate();
      drawPlot(x, y);
   } // addNotify

   public int getPlotWidth()
   {
      return graphWid;
   } // getPlotWidth

   public int getWidth()
   {
      return(width);
   } // getWidth

   public int getHeight()
   {
      return(height);
   } // getHeight

   public void setWidHt(int wd, int hgt)
   {
      width = wd;
      height = hgt;
      // createImage returns null while the component has no peer; super.addNotify creates one so
      // that later calls can build the image.
      if ((offScrImage = createImage(width, height)) == null)
         super.addNotify();
      setOffScrGc();
   } // setWidHt

   private void setParams()
   {
      // Font size follows the canvas width, e.g. width 300 gives 8 and width 600 gives 9.
      if (width < 200)
         fontSize = 4;
      else if (width <= 256 && width > 200)
         fontSize = 6;
      else if (width > 256 && width < 512)
         fontSize = 8;
      else
         fontSize = 9;
      // Ratios against a 256-pixel reference; width 512 gives xSizeRatio 2.0 and a major tick
      // length of 8.
      xSizeRatio = (double)width / 256.0;
      ySizeRatio = (double)height / 256.0;
      tickLen = (int) (TICK_LEN * xSizeRatio);
   } // setParams

   public void createPlotTemplate()
   {
      setParams();
      // Tries once more to build the buffer; if that fails the plot stays blank.
      if (offScrGc == null)
      {
         System.out.println("Component is not visible or Gc not created");
	 if ((offScrImage = createImage(width, height)) == null)
	    return;
	 setOffScrGc();
      } // if

      offScrGc.setColor(getBackground());
      offScrGc.fillRect(0, 0, width, height);
      offScrGc.setColor(getForeground());
      if (font == null)
         font = new Font("Helevetia", Font.BOLD, fontSize);
      else
         // make sure the font is bold
         font = new Font(font.getName(), Font.BOLD, fontSize);
      offScrGc.setFont(font);
      // This plain font one point larger replaces the bold one just set, and its metrics measure
      // every label width.
      offScrGc.setFont(new Font("Helevetica", Font.PLAIN, fontSize + 1));
      pFont = offScrGc.getFontMetrics();
   } // createPlotTemplate


   public void setFont(Font fnt)
   {
      super.setFont(fnt);
      font = fnt;
   } // setFont

   public void setNumYTicks(int num)
   {
      // Zero or more than MAX_YTICKS leaves the current count unchanged.
      if ((num == 0) || (num > MAX_YTICKS))
      		return;

      numYTicks = num;
   } // setNumYTicks

   public int getNumYTicks()
   {
   	return numYTicks;
   } // getNumYTicks

   public void setYMinimumToZero(boolean setToZero)
   {
      yMinimumAwaysZero = setToZero;
   } // setYMinimumToZero

   /**
    * A positive width fixes graphWid so drawAxis stops deriving it from the canvas; zero or less
    * restores the derived width on the next draw.
    */
   public void forcePlotWidth(int newPlotWidth)
   {
      if (newPlotWidth <= 0)
         forcePlotWidth = false;
      else
      {
         graphWid = newPlotWidth;
         forcePlotWidth = true;
      } // else
   } // forcePlotWidth

   public void setYAxisOnRight(boolean onRight)
   {
      yAxisOnRight = onRight;
   } // setYAxisOnRight

   public void setGrayColorForGaps(boolean plotGapsGray)
   {
      this.plotGapsGray = plotGapsGray;
   } // setGrayColorForGaps

   /**
    * Redraws the buffer and, through addGraph, requests a repaint; before any data has arrived
    * this only changes the component color.
    */
   public void setBackground(Color clr)
   {
      super.setBackground(clr);
      draw();
   } // setBackground

   public void setForeground(Color clr)
   {
      super.setForeground(clr);
      draw();
   } // setForeground

   public void setGraphColor(Color col)
   {
      graphColor = col;
   } // setGraphColor

   public Color getGraphColor()
   {
      return(graphColor);
   } // getGraphColor

   public void drawPlot(Object x, Object y)
   {
      this.x = x;
      this.y = y;

      if ((x == null) || (y == null))
      {
         writeLogLine("Unable to draw plot because value arrays are empty", true);
         return;
      } // if

      // Min/max are computed only when the cache is empty, so repeated drawPlot calls with new
      // arrays keep the first scaling.
      if (xMinmaxObj == null)
         xMinmaxObj = getMinMax(x);
      if (yMinmaxObj == null)
      {
         yMinmaxObj = getMinMax(y);
         // adjustYMinMax changes the cached array in place and also resets numYTicks.
         adjustYMinMax(yMinmaxObj);
      }

      enableDraw = true;
      draw();
   } // drawPlot

   private void drawAxis(String xMaxStr, String yMaxStr)
   {
      // The left margin fits the widest y label, which is the maximum, plus a tick; e.g. a
      // 20-pixel label and a 4-pixel tick put the origin at x=29.
      int yLabelGap = pFont.stringWidth(yMaxStr)+5+tickLen;
      // Room below the axis for a tick and two label rows, the hour row and the date row on a time
      // axis.
      int xLabelGap = tickLen+2*(fontSize + 1);
       orig = new Point(yLabelGap,height - xLabelGap);

       offScrGc.setColor(Color.black);
      if (!forcePlotWidth)
         graphWid = width - orig.x;
          // Leaves fontSize+5 pixels above the plot so the top y label is not cut off.
          graphHt = orig.y - (fontSize + 5);
      // With the y axis on the right the origin moves to 0 but graphWid keeps its value, which
      // leaves the former left margin free on the right for the labels.
      if (yAxisOnRight)
         orig.x = 0;
      offScrGc.drawLine(orig.x,orig.y,orig.x+graphWid+5,orig.y);
      if (yAxisOnRight)
	 offScrGc.drawLine(orig.x+graphWid,orig.y,orig.x+graphWid,orig.y-graphHt-5);
      else
         offScrGc.drawLine(orig.x,orig.y,orig.x,orig.y-graphHt-5);

   } // drawAxis

   private void drawXTicks(Object minmax)
   {
      int endOfLastLabel = 0;
      isTimeScale = false;

       int xTick;
       String xstr = null;
       // With the defaults 6*3=18 minor ticks are drawn, and every third one is a labelled major
       // tick.
       int totalTicks = numXTicks * numSmallXTicks;
       double valPerTick = xRange/totalTicks;
       double valPerTickPix = ((double)graphWid/(double)totalTicks);
       tickGap = valPerTickPix;
       xTickPt = new int[numXTicks + 1];
       offScrGc.setColor(Color.black);
       for (int i = 0, j = 0; i <= totalTicks; i++)
       {
          xTick = orig.x + (int)(valPerTickPix*i);
	  if ((i % numSmallXTicks) == 0)
	  {
	      // j reaches at most totalTicks/numSmallXTicks = numXTicks, so xTickPt needs numXTicks+1
	      // entries.
	      xTickPt[j++] = xTick;
	      offScrGc.drawLine(xTick,orig.y,xTick,orig.y+tickLen);
              // A label is drawn only past the end of the last one, to avoid overlap.
              if (xTick > endOfLastLabel)
              {
       	          // Label value is the axis minimum plus the offset for this tick; short data
       	          // gives null and no label.
       	          xstr = getInBetString(minmax,i*valPerTick);
                  if (pFont != null)
                     endOfLastLabel = xTick + pFont.stringWidth(xstr) + 10;
                  if (xstr != null)
                      offScrGc.drawString(xstr,xTick + 1, orig.y+tickLen+fontSize+1);
              } // if
          } // if
          else
             offScrGc.drawLine(xTick, orig.y, xTick, orig.y + tickLen/2);
       } // for
    } // drawXTicks

    private void drawYTicks(Object minmax)
    {
       // Starts just below the axis so the first label, at the origin, always passes the test.
       int topOfLastLabel = orig.y + 1;
       offScrGc.setColor(Color.black);

        int yTick;
       String str = null;
       int totalTicks = numYTicks * numSmallYTicks;
       double valPerTick = (yRange/(double)totalTicks);
       double valPerTickPix = ((double)graphHt/(double)totalTicks);

       int yAxisCol = orig.x;
       int tickDir = -1;
       if (yAxisOnRight)
       {
            // On the right side the ticks point right (tickDir 1) from the right edge of the plot.
            yAxisCol += graphWid;
            tickDir = 1;
        } // if
        for (int i = 0; i <= totalTicks; i++)
        {
	    yTick = orig.y - (int)(valPerTickPix*i);
	    if ((i % numSmallYTicks) == 0)
	    {
	        offScrGc.drawLine(yAxisCol, yTick, yAxisCol + tickDir*tickLen, yTick);
                if (yTick < topOfLastLabel)
                {
       	            str = getInBetString(minmax,i*valPerTick);
                    if (str != null)
                    {
                        if (yAxisOnRight)
           	            offScrGc.drawString(str, yAxisCol + tickLen + 3, yTick + pFont.getHeight() / 2 - 3);
                        else
           	            offScrGc.drawString(str, yAxisCol - (pFont.stringWidth(str) + tickLen +3), yTick + pFont.getHeight() / 2 - 3);
                        // Each drawn label moves the threshold up 1.5 font heights from its
                        // previous value, and a later tick gets a label only when it sits above
                        // the threshold.
                        topOfLastLabel -= (3 * pFont.getHeight()/2);
           	    } // if
                }
	    }
	    else
	        offScrGc.drawLine(yAxisCol, yTick, yAxisCol + tickDir*tickLen/2, yTick);
      } // for
    } // drawYTicks

    public void createOffScrImage()
    {
       Rectangle r = getBounds();
       // Zero-sized bounds mean the canvas is not laid out yet; the old buffer is kept.
       if ((r.width == 0) || (r.height == 0))
          return;

       setWidHt(r.width,r.height);
       if ((offScrImage = createImage(width, height)) == null)
          return;
       setOffScrGc();

    } // createOffScrImage

    public void setOffScrGc()
    {
       // Image.getGraphics returns a new Graphics each call, which also drops any clip left by the
       // previous draw.
       if (offScrImage != null)
          offScrGc = offScrImage.getGraphics();
       else
          System.out.println("setOffScrGc() failed because offScrImage == null");
    } // setOffScrGc


    public void paint(Graphics paintGc)
    {
       Rectangle border = getBounds();
       int wid = border.width;
       int ht = border.height;

       // A bounds change means the buffer size is stale, so the buffer is rebuilt at the new size
       // and redrawn before it is copied.
       if ((width != wid) || (height != ht))
       {
          createOffScrImage();
  	  draw();
       } // if

       if (offScrImage != null)
           paintGc.drawImage(offScrImage, 0, 0, wid, ht, this);
    } // paint


    /**
     * Overrides the default update, which clears the component before painting, and copies the
     * buffer directly; unlike paint it does not check for a size change.
     */
    public void update(Graphics paintGc)
    {
       Rectangle border = getBounds();
       int wid = border.width;
       int ht = border.height;
       if (offScrImage != null)
           paintGc.drawImage(offScrImage, 0, 0, wid, ht, this);
    } // update

    /**
     * Lowers only the minimum by a share of the range; e.g. [10,110] with 20 gives [-10,110].
     * Unsupported array types give null.
     */
    public static Object getMinMax(Object inp, int percentage)
    {
       if (inp instanceof int[])
       {
          int[] mm = getMinMax((int[])inp);
          mm[0] -= (int)((mm[1]-mm[0])*((double)percentage/100.0));
          return(mm);
       } // if
       if (inp instanceof double[])
       {
          double[] mm = getMinMax((double[])inp);
          mm[0] -= (mm[1]-mm[0])*(percentage/100.0);
          return(mm);
       } // if
       if (inp instanceof short[])
       {
          short[] mm = getMinMax((short[])inp);
          mm[0] -= (short)((mm[1]-mm[0])*(percentage/100.0));
          return(mm);
       } // if
       if (inp instanceof long[])
       {
          long[] mm = getMinMax((long[])inp);
          mm[0] -= (mm[1]-mm[0])*(percentage/100.0);
          return(mm);
       } // if

       return(null);
    } // getMinMax


    public static Object getMinMax(Object inp)
    {
       if (inp instanceof int[])
          return(getMinMax((int[])inp));
       if (inp instanceof double[])
          return(getMinMax((double[])inp));
       if (inp instanceof short[])
          return(getMinMax((short[])inp));
       if (inp instanceof long[])
          return(getMinMax((long[])inp));
       return(null);
    } // getMinMax

    public static int[] getMinMax(int[] inp)
    {
       int[] minmax = new int[2];
       // On an empty array the min stays MAX_VALUE and the max MIN_VALUE, so the pair is inverted.
       minmax[0] = Integer.MAX_VALUE;
       minmax[1] = Integer.MIN_VALUE;

       for (int i = 0; i < inp.length; i++)
       {
          if (inp[i] > minmax[1])
             minmax[1] = inp[i];
          if (inp[i] < minmax[0])
             minmax[0] = inp[i];
       } // for

       return(minmax);
    } // getMinMax

    public static double[] getMinMax(double[] inp)
    {
       double[] minmax = new double[2];
       minmax[0] = Double.MAX_VALUE;
       minmax[1] = -Double.MAX_VALUE;

       for (int i = 0; i < inp.length; i++)
       {
          if (inp[i] > minmax[1])
             minmax[1] = inp[i];
          if (inp[i] < minmax[0])
             minmax[0] = inp[i];
       } // for

       return(minmax);
    } // getMinMax

    public static short[] getMinMax(short[] inp)
    {
       short[] minmax = new short[2];
       minmax[0] = Short.MAX_VALUE;
       minmax[1] = Short.MIN_VALUE;

       for (int i = 0; i < inp.length; i++)
       {
          if (inp[i] > minmax[1])
             minmax[1] = inp[i];
          if (inp[i] < minmax[0])
             minmax[0] = inp[i];
       } // for

       return(minmax);
    } // getMinMax

    public static long[] getMinMax(long[] inp)
    {
       long[] minmax = new long[2];
       minmax[0] = Long.MAX_VALUE;
       minmax[1] = Long.MIN_VALUE;

       for (int i = 0; i < inp.length; i++)
       {
          if (inp[i] > minmax[1])
             minmax[1] = inp[i];
          if (inp[i] < minmax[0])
             minmax[0] = inp[i];
       } // for

       return(minmax);
    } // getMinMax

    /**
     * Pixel offset of element index from the minimum; e.g. value 150, min 100, scale 0.5 gives 25.
     * Null input, a negative index, a non-positive scale or an unsupported type gives 0.
     */
    public static int getDiff(Object obj, Object minmax, int index, double scale)
    {
       if ((obj == null) || (minmax == null) || (index < 0) || (scale <= 0.0))
          return(0);

       if (obj instanceof int[])
          return((int)((((int[])obj)[index] - ((int[])minmax)[0])*scale));
       if (obj instanceof double[])
          return((int)((((double[])obj)[index] - ((double[])minmax)[0])*scale));
       if (obj instanceof short[])
          return((int)((((short[])obj)[index] - ((short[])minmax)[0])*scale));
       if (obj instanceof long[])
          return((int)((((long[])obj)[index] - ((long[])minmax)[0])*scale));

       return(0);
    } // getDiff


    public static int getLength(Object obj)
    {
       if (obj == null)
          return(0);
       if (obj instanceof int[])
          return(((int[])obj).length);
       if (obj instanceof double[])
          return(((double[])obj).length);
       if (obj instanceof float[])
          return(((float[])obj).length);
       if (obj instanceof short[])
          return(((short[])obj).length);
       if (obj instanceof long[])
          return(((long[])obj).length);
       return(0);
    } // getLength

    /**
     * Label for the minimum plus val; int and long offsets are truncated, doubles are rounded to
     * two decimals by trunc, and other types give null.
     */
    public static String getInBetString(Object obj, double val)
    {
       if (obj == null)
          return(null);
       if (obj instanceof int[])
          return(Integer.toString(((int[])obj)[0] + (int)val));
       if (obj instanceof double[])
       {
          double db = ((double[])obj)[0] + val;
          return(Double.toString(trunc(db)));
       } // if
       if (obj instanceof long[])
          return(Long.toString(((long[])obj)[0] + (long)val));
       return(null);
    } // getInBetString

    /**
     * Max minus min; null or unsupported input gives 1 so callers can divide by it.
     */
    public static double getRange(Object obj)
    {
       if (obj == null)
          return(1);
       if (obj instanceof int[])
          return(((int[])obj)[1] - ((int[])obj)[0]);
       if (obj instanceof double[])
          return(((double[])obj)[1] - ((double[])obj)[0]);
       if (obj instanceof short[])
          return(((short[])obj)[1] - ((short[])obj)[0]);
       if (obj instanceof long[])
          return(((long[])obj)[1] - ((long[])obj)[0]);
       return(1);
    } // getRange

    private void adjustYMinMax(Object obj)
    {
       if (obj == null)
          return;

       // Y data cannot drive ticks of its own, so the max is rounded up to a whole number of
       // powers of ten and the tick count set to match.
       long maxvalue = 0;

	// First - Get the maximum value of the array (scalar).
       if (obj instanceof int[])
       {
          // When the minimum is forced to zero this overwrites the cached pair, so the axis starts
          // at 0 whatever the data minimum is.
          maxvalue = ((int[])obj)[1];
          if (yMinimumAwaysZero)
             ((int[])obj)[0] = 0;
       } // if

       if (obj instanceof double[])
       {
          // Double maxima are truncated here, e.g. 4.7 becomes 4, and the rounded result of 5
          // still covers 4.7.
          maxvalue = (long)(((double[])obj)[1]);
          if (yMinimumAwaysZero)
             ((double[])obj)[0] = 0;
       } // if

       if (obj instanceof short[])
       {
          maxvalue = ((short[])obj)[1];
          if (yMinimumAwaysZero)
             ((short[])obj)[0] = 0;
       } // if

       if (obj instanceof long[])
       {
          maxvalue = ((long[])obj)[1];
          if (yMinimumAwaysZero)
             ((long[])obj)[0] = 0;
       } // if

      // Now that we have the max value, get the magnitude (and exponent)
      // for the range and units needed.

      if (maxvalue < 0)
      {
         writeLogLine("Unable to draw plot because maximum value is negative: " + maxvalue, true);
         return;
      } // if

      double ten = 10.0;

      // Largest power of ten not above the max; e.g. 4700 gives log10 3.67, floor 3 and magfactor
      // 1000.
      long magfactor = Math.round(Math.pow(ten, Math.floor(Math.log(maxvalue)/Math.log(ten))));
      // A max of 0 makes the log negative infinity and magfactor 0, so 1 is used, which yields one
      // tick and an axis maximum of 1.
      if (magfactor == 0) magfactor = 1;

      // Continuing 4700: 4700/1000+1 = 5 ticks; the integer quotient is 1 to 9 for any positive
      // max, so the count stays within 2 to 10.
      setNumYTicks((int) ((maxvalue/magfactor)+1));

      // 5*1000 = 5000; the new maximum is always a multiple of magfactor strictly above the data
      // maximum.
      maxvalue = getNumYTicks() * magfactor;

 	// Now put the max value back into the min/max array

      if (obj instanceof int[])
         ((int[])obj)[1] = (int) maxvalue;
      if (obj instanceof double[])
         ((double[])obj)[1] = (double) maxvalue;
      if (obj instanceof short[])
         ((short[])obj)[1] = (short) maxvalue;
      if (obj instanceof long[])
         ((long[])obj)[1] = (long) maxvalue;
      if (obj instanceof int[])
         ((int[])obj)[1] = (int) maxvalue;

   } // adjustYMinMax

    /**
     * Rounds to two decimals, e.g. 3.14159 gives 314.159, which rounds to 314, giving 3.14.
     */
    public static double trunc(double db)
    {
       return(Math.round(db*100.0)/100.0);
    } // trunc

    /**
     * Only the y maximum string is used, to size the left margin in drawAxis.
     */
    public static String maxString(Object obj)
    {
       if (obj == null)
          return(null);
       if (obj instanceof int[])
          return(Integer.toString(((int[])obj)[1]));
       if (obj instanceof double[])
          return(Double.toString(((double[])obj)[1]));
       if (obj instanceof short[])
          return(Short.toString(((short[])obj)[1]));
       if (obj instanceof long[])
          return(Long.toString(((long[])obj)[1]));
       return(null);
    } // maxString

    public void writeLogLine(String output, boolean addToUserDisplay)
    {
       statusClient.writeLogLine(output, addToUserDisplay);
    } // writeLogLine

    public void writeLogLine(String output)
    {
       statusClient.writeLogLine(output);
    } // writeLogLine

    /**
     * Clearing both caches makes drawPlot rescale to the new arrays; the component is hidden while
     * they are rebuilt.
     */
    public void newPlot(Object x, Object y)
    {
        setVisible(false);
        xMinmaxObj = null;
        yMinmaxObj = null;
        drawPlot(x, y);
        setVisible(true);
    } // newPlot

    public void draw()
    {
        if (!enableDraw)
           return;

        // A fresh Graphics is needed because the previous draw left a clip rectangle on the old
        // one.
        setOffScrGc();
       if (offScrImage == null)
          return;

        // Order matters: the template sets pFont, drawAxis needs it and sets orig, graphWid and
        // graphHt, and the scales and ticks need those.
        createPlotTemplate();
        yRange = getRange(yMinmaxObj);
        String yMaxStr = maxString(yMinmaxObj);
        xRange = getRange(xMinmaxObj);
        String xMaxStr = maxString(xMinmaxObj);
        drawAxis(xMaxStr,yMaxStr);
        xScale = (double)graphWid/xRange;
        yScale = (double)graphHt/yRange;
        // The x-axis choice below sets isTimeScale: drawTimeXAxis turns it on and drawXTicks turns
        // it off, and addGraph follows it.
        drawYTicks(yMinmaxObj);
        // x values that look like recent timestamps get a time axis
        if (xMinmaxObj instanceof long[] &&
            ((long[])xMinmaxObj)[1] < System.currentTimeMillis()+2*MSECS_PER_HOUR &&
            ((long[])xMinmaxObj)[0] > System.currentTimeMillis()-100*24*MSECS_PER_HOUR)
            drawTimeXAxis(xMinmaxObj);
        else
           drawXTicks(xMinmaxObj);
        // Keeps the bars inside the plot area so they cannot cover the axes or labels.
        offScrGc.clipRect(orig.x, orig.y-graphHt, graphWid, graphHt);

      addGraph(x, y);

    } // draw

    public void addGraph(Object x, Object y)
    {
       int xp,yp;
       int xc, yc;
       int i;
       Object xMinmax = xMinmaxObj;
       Object yMinmax = yMinmaxObj;
       // beginHour carries the zone shift, so taking timeZoneOffset off turns it back into the raw
       // timestamp scale of the x data.
       long time0 = beginHour - timeZoneOffset;

       int len;

       xp=0;
       // On a time axis the pixel is the elapsed milliseconds divided by mSecsPerPixel; otherwise
       // getDiff scales the offset from the x minimum.
       if (isTimeScale)
          xp = orig.x + (int)((((long[]) x)[0] - time0)/mSecsPerPixel);
       else
          xp = orig.x + getDiff(x,xMinmax,0,xScale);
       yp = orig.y - getDiff(y,yMinmax,0,yScale);
       xc = xp;
       yc = yp;
       offScrGc.setColor(graphColor);
       len = getLength(x);

       for (i = 0; i < len; i++)
       {
           if (isTimeScale)
              xc = orig.x + (int)((((long[]) x)[i] - time0)/mSecsPerPixel);
           else
              xc = orig.x + getDiff(x,xMinmax,i,xScale);
           yc = orig.y - getDiff(y,yMinmax,i,yScale);

           // A value at the y minimum would give a zero-height bar, so it is raised one pixel
           // above the axis.
           if (yc >= orig.y)
              yc = orig.y-1;
           // Each bar spans from the previous sample's x to this one; the first bar and any bar
           // whose x does not advance are 1 pixel wide.
           int rectWidth = xc - xp;
           if (rectWidth <= 0)
              rectWidth = 1;
           // an interval much longer than the previous one is drawn gray as a gap
           if (isTimeScale && plotGapsGray && i > 1 && (float)(((long[]) x)[i] - ((long[]) x)[i-1])/(((long[]) x)[i-1] - ((long[]) x)[i-2]) > 1.7)
           {
              // An interval more than 1.7 times the previous one counts as a gap, e.g. samples at
              // 0, 60, 120 and 240 s give a ratio of 2 at i=3; repeated earlier timestamps make
              // the float ratio infinite, so the bar is gray.
              offScrGc.setColor(Color.gray);
              offScrGc.fillRect(xp,yc,rectWidth, orig.y - yc);
              offScrGc.setColor(graphColor);
              writeLogLine("Missing data at interval " + i + "!  Last intervals: " +
                  (((long[]) x)[i] - ((long[]) x)[i-1]) + " " + (((long[]) x)[i-1] - ((long[]) x)[i-2]));
           } // if
           else
              offScrGc.fillRect(xp, yc, rectWidth, orig.y - yc);
	   // Each bar starts where the previous one ended.
	   xp = xc;
	   yp = yc;
       } // for
       repaint();

     } // addGraph


     private void drawTimeXAxis(Object minmax)
     {

        isTimeScale = true;
        int smallXTicksPerBig = 1;
        // Floors the first timestamp to the hour, e.g. 10:47 becomes 10:00.
        beginHour = ((long[]) minmax)[0] - ((long[]) minmax)[0]%MSECS_PER_HOUR;
        xDate.setTime(beginHour);
        if (statusClient.outputLevel > 5)
           writeLogLine("beginHour initially set to nearest hour " + beginHour + " (" + xDate + ")");
        long endHour = ((long[]) minmax)[1] - ((long[]) minmax)[1]%MSECS_PER_HOUR;
        // The last timestamp is floored and one hour added, so the axis ends on the hour after the
        // data.
        endHour += MSECS_PER_HOUR;
        if (statusClient.plotInLocalTime)
        {
           xDate.setTime(beginHour);
           statusClient.localCalendar.setTime(xDate);
           // Both offsets come from the calendar at beginHour, so one offset is applied across the
           // whole axis even if daylight saving changes inside it.
           timeZoneOffset = statusClient.localCalendar.get(Calendar.DST_OFFSET) + statusClient.localCalendar.get(Calendar.ZONE_OFFSET);
           if (statusClient.outputLevel > 5)
           {
              writeLogLine("Plotting in local time, DST_OFFSET=" + statusClient.localCalendar.get(Calendar.DST_OFFSET) +
                           ", ZONE_OFFSET=" + statusClient.localCalendar.get(Calendar.ZONE_OFFSET));
           } // if
           beginHour += timeZoneOffset;
           xDate.setTime(beginHour);
           if (statusClient.outputLevel > 5)
              writeLogLine("after OFFSETs applied beginHour=" + beginHour + " (" + xDate + ")");
           endHour += timeZoneOffset;
        } // if

        else
           timeZoneOffset = 0;
        xTimeLabel.setTimeZone(statusClient.localCalendar.getTimeZone());
        xDateLabel.setTimeZone(statusClient.localCalendar.getTimeZone());

        if (statusClient.outputLevel > 5)
           writeLogLine("Plotting TimeZone=" + xDateLabel.getTimeZone());

        // The span picks the tick spacing: e.g. 100 hours gives a minor tick every 6 hours and a
        // major one every 4 minor ticks (24 hours); under 48 hours a minor tick marks each hour
        // and every sixth is major.
        int numAxisHours = (int)((endHour - beginHour)/MSECS_PER_HOUR);
        if (numAxisHours > 32*24)
           {
              writeLogLine("Data for more than a month?  Hours: " + numAxisHours, true);
              return;
           } // if
        else if (numAxisHours >= 14*24) { hoursPerSmallXTick = 24; smallXTicksPerBig = 7;}
        else if (numAxisHours >= 7*24) {hoursPerSmallXTick = 12; smallXTicksPerBig = 4;}
        else if (numAxisHours >= 4*24) {hoursPerSmallXTick = 6; smallXTicksPerBig = 4;}
        else if (numAxisHours >= 2*24) {hoursPerSmallXTick = 3; smallXTicksPerBig = 4;}
        else if (numAxisHours <= 0)
           {
              writeLogLine("Invalid times for X-axis.", true);
              return;
           } // if
        else {hoursPerSmallXTick = 1; smallXTicksPerBig = 6;}

        // Moves the start back to a multiple of hoursPerSmallXTick hours since the epoch, e.g.
        // 10:00 with 3-hour ticks becomes 09:00.
        beginHour -= (((beginHour/MSECS_PER_HOUR)%hoursPerSmallXTick)*MSECS_PER_HOUR);
        xDate.setTime(beginHour);
        if (statusClient.outputLevel > 5)
           writeLogLine("after tick adjustment beginHour=" + beginHour + " (" + xDate + ")");

        // Milliseconds per pixel across the widened span; xScale is its inverse for callers that
        // read it.
        mSecsPerPixel = (endHour - beginHour)/(double)graphWid;
        xScale = (1.0/mSecsPerPixel);
        offScrGc.setColor(Color.black);
        int xTick = 0;
        int dateLabelsDrawn = 0;
        // Sets the counter from where beginHour sits within one major period, so major ticks fall
        // on whole periods counted from the epoch and not from the start of the plot.
        int smallTicksSinceLastBigTick = (int)(((beginHour/MSECS_PER_HOUR)%(hoursPerSmallXTick*smallXTicksPerBig))/hoursPerSmallXTick - 1);
        for (long tickTime = beginHour; tickTime <= endHour; tickTime += (hoursPerSmallXTick*MSECS_PER_HOUR))
        {
           xTick = orig.x + (int)((tickTime - beginHour)/mSecsPerPixel);
           if (++smallTicksSinceLastBigTick == smallXTicksPerBig)
           {
              smallTicksSinceLastBigTick = 0;
              // The tick time is shifted back by the zone offset, because the formatters apply the
              // calendar's time zone themselves.
              xDate.setTime(tickTime - timeZoneOffset);
              offScrGc.drawLine(xTick,orig.y,xTick,orig.y+tickLen);
              offScrGc.drawString(xTimeLabel.format(xDate), xTick + 1, orig.y+tickLen+fontSize+1);
              // On the shifted scale a whole multiple of 24 hours is midnight, so only midnight
              // major ticks get a date row.
              if (tickTime%(24*MSECS_PER_HOUR) == 0)
              {
                  offScrGc.drawString(xDateLabel.format(xDate), xTick + 1, orig.y+tickLen+2*fontSize+2);
                  dateLabelsDrawn++;
              } // if
           } // if
           else
                 offScrGc.drawLine(xTick, orig.y, xTick, orig.y + tickLen/2);
        } // for
        // When no midnight tick was labelled, the start time and date are written at the origin so
        // the axis still shows which day it covers.
        if (dateLabelsDrawn == 0)
        {
           xDate.setTime(beginHour - timeZoneOffset);
              offScrGc.drawString(xTimeLabel.format(xDate), orig.x + 1, orig.y+tickLen+fontSize+1);
              offScrGc.drawString(xDateLabel.format(xDate), orig.x + 1, orig.y+tickLen+2*fontSize+2);
        } // if
     } // drawTimeXAxis

} // XYPlot
