package wcds.dataAcquisition.transform;

import hec.csinterface.DSSManager;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.doubleArrayContainer;
import hec.io.DSSIdentifier;
import hec.io.DSSPairedDataContainer;
import hec.message.MessageSender;
import hec.model.PairedValues;

import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;
import rma.util.RMAIO;

import wcds.decode.ProcessMessageConst;

/**
 * Wraps a DSS paired data record used as a lookup table for interpolation.
 */
public class Lookup implements ProcessMessageConst {

	protected static String sep     = "/";
	protected static String abs     = ":";	

	PairedValues _pv = null;
	DSSIdentifier _dssId = null;
	/*
	   Paths are Absolute or Relative.  Absolute have full
	   names; they begin with a virtual drive letter and the rest of the path. ("C:/HecMath/Test/blah")
	   Relative path categories are those with (normal) paths starting with a '/' character, and the other (abnormal) 
	   relative path which starts without it. (HecMath/Test/data)
	                    
	*/
	
	/**
	 * Create a lookup so that it can be interpolated along
	 * its lifetime.
	 * 
	 * @param dssPath Full Path to Lookup Data (DSSFile:/B/C/D)
	 */
	public Lookup(String dssPath, DSSManager manager) {
		// Everything before the last ':' is taken as the DSS file name and the rest as the record
		// path, so a drive letter ("C:/...") stays in the file name.
		int idx = dssPath.lastIndexOf(abs); 
		if(idx > -1) {			
			String fileName = dssPath.substring(0,idx);
			fileName = RMAIO.parsePathName(fileName);
			String pathName = dssPath.substring(idx + 1);
			_dssId = new DSSIdentifier(fileName,pathName);
			boolean tf = load();
			if(tf == false)
				throw new IllegalArgumentException("Unable to load " + fileName + ":" + dssPath);
		}
		else {
			throw new IllegalArgumentException("Invalid dssPath " + dssPath);
		}
	}

	private boolean load() {
		
		DSSPairedDataContainer dssPDC = readPDContainer(_dssId);
		if (dssPDC == null) {
			System.out.println("Error in Paired Data Record. Empty record.");
			System.out.println("DSS File:"+_dssId.getFileName() + " DSS Path:" + _dssId.getDSSPath());
			return false;
		}			 		

		_pv = new PairedValues();
		_pv.setDssIdentifer(_dssId);
		
		// build the paired values
		if (dssPDC.ydata.size() > 0 ) {
			doubleArrayContainer ydac = (doubleArrayContainer)dssPDC.ydata.elementAt(0);
			for(int xx=0;xx<dssPDC.xdata.length;xx++) {             
				_pv.addPair(dssPDC.xdata.array[xx],ydac.array[xx]);
			}
			List initializationMessages = _pv.init();
			if (initializationMessages != null) {
				for(int ii = 0 ; ii < initializationMessages.size(); ii++) {
					System.out.println((String)initializationMessages.get(ii));
				}
			}
		}
		return true;
	}


	/** Interpolates a value based on the lookup
	 * 
	 * @param value Value to Interpolate
	 * @param messageSender Can be null, errors are then not reported
	 * @return Interpolated Value
	 * 
	 */
	public double interpolateValue(double value, MessageSender messageSender) {

		double iv;
		StringBuffer sb;
		if (_pv != null) {
			 iv = _pv.interpolateValue(value);
		} else {
			 // A missing table is reported and then falls through to the undefined-value branch
			 // below, which reports a second message.
			 iv = Double.NEGATIVE_INFINITY;			
			 sb = new StringBuffer("Interpolation attempted on a null rating table. ");
			 sb.append("DSS File: ");
			 sb.append(_dssId.getFileName());
			 sb.append(" DSS Path: ");
			 sb.append(_dssId.getDSSPath());
			 if(messageSender != null) {
				 messageSender.addErrorMessage("Lookup Interpolation Error", sb.toString());
			 }
		}
		// Negative infinity from interpolation is mapped to RMAConst.UNDEFINED_DOUBLE, which callers
		// see as an undefined value.
		if (iv == Double.NEGATIVE_INFINITY) {
			iv = RMAConst.UNDEFINED_DOUBLE;		
			sb = new StringBuffer("Interpolation resulted in an undefined value.");
			sb.append("DSS File: ");
			sb.append(_dssId.getFileName());
			sb.append(" DSS Path: ");
			sb.append(_dssId.getDSSPath());
			if(messageSender != null) {
			   messageSender.addErrorMessage("Lookup Interpolation Error", sb.toString());
			}			
		}	
		return iv;
	}

	/*
	 * Reads the paired data record.  Returns null if the record cannot be read.
	 */
	private DSSPairedDataContainer readPDContainer(DSSIdentifier dssId) {
		// set path and read values
		if (dssId == null) {
			return null;
		}
		DSSPairedDataContainer dsspdContainer = new DSSPairedDataContainer(dssId);
		doubleArrayContainer xArray = new doubleArrayContainer();
		Vector vector = new Vector();
		Vector data = new Vector();
		HecPairedData dssPD = new HecPairedData();

		String path = processPath(dssId.getFileName());
		dssPD.setDSSFileName(path);
		dssPD.setPathname(dssId.getDSSPath());
		if (dssPD.checkRead()) {
		} else {
			return null;
		}

		int numberRead = dssPD.read(xArray, vector);

		// A read count of zero is replaced by the x array length.
		if (numberRead == 0) { numberRead = xArray.length; }		

		data.addElement(xArray);
		data.addElement(vector);

		dsspdContainer.xdata = xArray;
		dsspdContainer.ydata = vector;
		dsspdContainer.numberRead = numberRead;
		dsspdContainer.xtype   = dssPD.typeX();
		dsspdContainer.ytype   = dssPD.typeY();
		dsspdContainer.xunits  = dssPD.unitsX();
		dsspdContainer.yunits  = dssPD.unitsY();
		dsspdContainer.labels  = dssPD.labels();
		return dsspdContainer;
	}	
	protected synchronized String processPath(String relativePath)
	{
		String truePath = null;
	    if ((relativePath == null) || (relativePath.length() < 1))  
			return null;
		relativePath = RMAIO.parsePathName(relativePath);
		
		// Every branch returns the parsed path unchanged; a one character path makes substring(1,
		// 2) throw.
		if (relativePath.substring(1, 2).equals(abs)) {
		// path is ABSOLUTE
			truePath = relativePath;
		} else if (relativePath.substring(0, 1).equals(sep)) {
		// path is RELATIVE, normal
			truePath = relativePath;
		} else {
		// path is RELATIVE, abnormal
			truePath = relativePath;
		}
	    return truePath;
	}
}
