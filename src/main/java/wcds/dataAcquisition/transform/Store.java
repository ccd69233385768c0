/*
 * Splits a store line at its first ';' into a description, parsed as a DescriptionTx, and
 * key=value options, of which only Units is kept. The constructor throws UnitsConversionException
 * when those units differ from the parameter's units and cannot be converted to them.
 */
package wcds.dataAcquisition.transform;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.data.tx.DescriptionTx;

import java.util.StringTokenizer;

import rma.util.RMAIO;

public class Store {
	
	public static final String UNITS       = "Units";
	
	DescriptionTx _descTx;
	
	String _unitType = null;
	
	
	public Store(String descTxLine) throws DataSetIllegalArgumentException, UnitsConversionException {
			
		int idx = descTxLine.length() - 1;
		String descTx;
		// For "DESC;Units=cfs;Foo=1", descTx is "DESC" and the options are read from
		// "Units=cfs;Foo=1".
		if((idx = descTxLine.indexOf(';')) > -1) {
			descTx = descTxLine.substring(0,idx);
			getUnitInfo(descTxLine,idx);
		} else {
			descTx = descTxLine;
		}
		
		// create the Descriptiontx
		_descTx = new DescriptionTx(descTx);
		
		Parameter parameter = _descTx.getParameter();
		
		// When no Units option is given, the parameter's units are the store units.
		Units storeUnits = _unitType == null ? parameter.getUnits() : new Units(_unitType);
		
		
		
		// make sure the Units can be converted from the unitType to the parameter units.
		
		Units paramUnits = parameter.getUnits();
		
		if(!storeUnits.equals(paramUnits)) {
			boolean canConvert = Units.canConvertBetweenUnits(storeUnits.toString(), paramUnits.toString());
			if (!canConvert) {
				throw new UnitsConversionException(storeUnits,paramUnits);
			}		
		}

		
	}

	public DescriptionTx getDescTx() {
		return _descTx;
	}
	
	public String getUnitType() {
		return _unitType;
	}
	
	
	private void getUnitInfo(String descTx, int idx) {
		if(descTx == null || idx < 0) return;
		// Empty tokens are skipped, so doubled or trailing semicolons add nothing.
		StringTokenizer token = new StringTokenizer(descTx.substring(idx+1),";");
		while(token.hasMoreTokens()){
			String tok = token.nextToken();
			String type = RMAIO.getType(tok,"=");
			String param = RMAIO.getParam(tok,"=");
			// Matches the key ignoring case; a repeated Units option keeps the last value and
			// other keys are ignored.
			if(type.equalsIgnoreCase(UNITS)) {
				_unitType = param;
			}
			
		}
	}
	
}
