package wcds.util;

import hec.data.Duration;
import hec.data.Interval;
import hec.data.LocationID;
import hec.data.Parameter;
import hec.data.ParameterType;
import hec.data.Units;
import hec.data.Version;
import hec.data.tx.DSSTimeSeries;
import hec.data.tx.DescriptionTx;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import rma.util.RMAIO;

import wcds.lang.WcdsProperties;

public class DssToPostListTranslator
 {	
	     /**
	      * Starts true, and getTimeSeries clears it after setting the DSS message level, so the
	      * level is set only once per run however many records are read.
	      */
	     public static boolean setDssMessageLevel = true;
	     /**
	      * Set by main when the third argument matches optArg, before the loop starts;
	      * dssPathToTsDescriptionTx reads it to choose between full upper case and per-word
	      * capitalization of the location.
	      */
	     protected static boolean isLocationIdToUpperCase = false;
	     /**
	      * Keyword that selects upper-case locations in place of an extract file path; the usage
	      * text also uses its length to pad the help column.
	      */
	     protected static String optArg = "LocUC";

 
	     /**
	      * Expects the DSS file path and the post list output path, plus an optional third
	      * argument that is either the optArg keyword or an extract list output path.
	      */
	     public static void main(String[] args)
	     {

	    	 
	        try {

	            // With any argument count other than two or three, the usage text is printed and
	            // the program exits before it opens any file.
	            if((args.length != 2)
	            	 && ((args.length != 3) || (args[2] == optArg)))
	            {           	
				 
					  // The keyword is padded to 19 characters so its "=" lines up with the other
					  // help lines; with "LocUC" (5 characters), substring(0, 14) adds 14 spaces,
					  // giving 3 + 5 + 14 = 22 characters before "=", the same as "  <dss file>"
					  // plus its padding.
					  String spaces = "                   ";   //19 spaces
					 System.out.println(
							          "USAGE: wcds.util.DssToPostListTranslator <dss file> <post list file> "
								      + "[<extract list file>|" + optArg + "]\n"
								      + " Required arguments:\n"
								      + "  <dss file>          = path to existing DSS File\n"
								      + "  <post list file>    = path to file, for output of extractPost post list file\n"
								      + " Optional third argument:\n"
								      + "   " + optArg 
								      + spaces.substring(0, 19 - optArg.length()) + "= When string \"" 
								      + optArg + "\" is third argument,\n"
								      + "                        time series location identifiers are converted to upper case\n"
								      + "   or\n"
								      + "  <extract list file> = path to file, for output of extractPost extract list file"
								      );

	                // Exit status is 0 even when only the usage text was shown.
	                System.exit(0);
	            }
	            
	            // contains pathname strings from DSS file
	            Vector pathnameList = new Vector();

	             
	            // One data manager serves the whole run: it is bound to the file once, used for
	            // the path search and for every record lookup, and released by done() at the end.
	            HecDataManager dataManager = new HecDataManager();

	            String dssFilePath = args[0];
	            dataManager.setDSSFileName(dssFilePath);

	            System.out.println("\nProcessing DSS file: " + dssFilePath + "\n");
	            
	            // Fills pathnameList with the record pathnames that the loop below translates one
	            // by one.
	            dataManager.searchDSSPaths("", pathnameList);

	            // Post list entries keyed by the pathname with its D part blanked. Records that
	            // differ only in their D part (for example, separate date blocks of one series)
	            // share a key, so they collapse to one entry and the last one processed wins.
	            Hashtable hash = new Hashtable();

	            // Stays null unless the third argument names an extract file; the null check later
	            // decides whether extract lines are built and written.
	            Hashtable hashExtract = null;

	             
	            BufferedWriter writer = null;

	            String outFilePath = "";

	            // If the output file cannot be opened, the stack trace is printed and processing
	            // goes on with writer still null.
	            try {
	                outFilePath = args[1];
	                writer = new BufferedWriter(new FileWriter(outFilePath));
	            }
 
	            catch (Exception e) {
	                e.printStackTrace();
	            }


	            BufferedWriter writerExtract = null;

	            String outExtractFilePath = "";
	            
	            if(args.length > 2)
	            {
	            	String optionForUpperCase = args[2];
	            	// The comparison ignores case, so "locuc" also selects upper-case locations;
	            	// any other third argument is taken as the extract list path.
	            	if(optionForUpperCase.equalsIgnoreCase(optArg))
	            	           isLocationIdToUpperCase = true;
	            	else  	                {
	                        try {
	                            outExtractFilePath = args[2];
	                            writerExtract = new BufferedWriter(new FileWriter(outExtractFilePath));
	                        }
	         
	                        catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                        
	                        // Created even when opening the extract file failed, so extract lines
	                        // are still built for this run.
	                        hashExtract = new Hashtable();
	           } //else optional argument is output file for extract list
	            }//optional third argument

	            
	            // Each iteration turns one pathname into a post list entry and, if requested, an
	            // extract list entry, recording any errors as "#" comment lines.
	            for (int ii = 0; ii < pathnameList.size(); ii++) {
	                Object obj = pathnameList.elementAt(ii);
	                String str = obj.toString();
	                StringTokenizer sttok = new StringTokenizer(str, "/");

	                StringBuffer buf = new StringBuffer("");

	                StringBuffer dssPathBuff = new StringBuffer("");
	                
	                StringTokenizer excepMessSt = null;
	                
	                String errorMessageStr = "";

	            	int partCount = 0;
	            	// Yields the six parts A to F as strings, without the surrounding slashes.
	            	String[] dssPath = parseDssPath(str);
	            	
	            	String aPart = dssPath[0];
	            	String bPart = dssPath[1];
	            	String cPart = dssPath[2];
	            	String dPart = dssPath[3];
	            	String ePart = dssPath[4];
	            	String fPart = dssPath[5];
	            	
	           
	            	
                    stringContainer unitsCont = new stringContainer();

                    stringContainer typeCont = new stringContainer();

                    // Reads the record's units and data type from its header into the two
                    // containers; they stay as created when the record is not a time series.
                    dssPathUnitsAndType(unitsCont, typeCont, dataManager, str);
	            	
                    String dssUnitStr = unitsCont.toString().trim();
                    String pUnits = "";
                    // Maps the DSS unit text to the closest library unit name, which is used for
                    // the conversion check below and for the "Units=" field of the extract line.
                    String units = Units.getBestMatch(dssUnitStr);

                    String type = typeCont.toString();
                    
	            	// Rebuilds the pathname with an empty D part, e.g.
	            	// "/A/B/FLOW/01JAN2000/1HOUR/OBS/" becomes "/A/B/FLOW//1HOUR/OBS/". This is
	            	// the hash key and the text compared with the default pathname; dssPathStr may
	            	// later be replaced from an exception message while pathString keeps the key.
	            	dssPathBuff.append("/");
	            	dssPathBuff.append(aPart + "/");
	            	dssPathBuff.append(bPart + "/");
	            	dssPathBuff.append(cPart + "/");
	            	dssPathBuff.append("/");
	            	dssPathBuff.append(ePart + "/");
	            	dssPathBuff.append(fPart + "/");

	            	String dssPathStr = dssPathBuff.toString();
	            	String pathString = dssPathBuff.toString();
	            	// Placeholder identifier, kept only if translation fails before any identifier
	            	// text comes back.
	            	String tsIdStr = "Loc?.Param?.ParamType?.Interval?.Duration?.Version?";
	            	
	            	String deflPath = "";
	            	
 
                    DescriptionTx tsdesc = null;
 
	                // translate pathname string into a time series description, or an exception
	                try {
	                	// Returns null when the record is not a time series, and throws when any
	                	// part cannot be translated.
	                	tsdesc = dssPathToTsDescriptionTx(dataManager, str);
	                	
                    }
	                catch (Exception e) {
	                       	// The exception message is read as line one = partial identifier with
	                       	// "?" placeholders, line two = D-blanked pathname, and any further
	                       	// lines = error messages, which are joined again with newlines.
	                       	excepMessSt = new StringTokenizer(e.getMessage(),"\n");
	                    	StringBuffer eMessBuf = new StringBuffer();
	                    	if(excepMessSt.hasMoreTokens())
	                    	{
	                    		tsIdStr = excepMessSt.nextToken();
	                     		if(excepMessSt.hasMoreTokens())
		                    	{
		                    		dssPathStr = excepMessSt.nextToken();
	                        	
	                            	while(excepMessSt.hasMoreTokens())
	                            	{
	                            		if(eMessBuf.toString().length() > 0)
	                            			   eMessBuf.append("\n");
	                            	             eMessBuf.append(excepMessSt.nextToken());
	                            	}//multiple error messages
	                            	
		                    	}// dss Path string    		
	                    	}// Location id string    		
	                    	// Ensures a thrown translation always leaves a non-empty error, so the
	                    	// entry is written commented out.
	                    	if(eMessBuf.length() == 0)
	                    	    eMessBuf.append("  Error undefined!");
	                     	
	                        errorMessageStr = eMessBuf.toString();
	                        
	                }//Exception message
	                
	                	// A null description comes either from the exception path above or from a
	                	// record that is not a time series; both cases get this text and are
	                	// written as comments.
	                	if(tsdesc == null )
	                	{
	                		errorMessageStr = errorMessageStr + "  Time-Series Description object comes back null";
	                		
	                	}//make sure object is okay.
	                	else
	                	{
	                	    // The parameter's own unit string; it is compared with the record's
	                	    // units to detect a mismatch.
	                	    pUnits = tsdesc.getParameter().getUnitsString();
	                	    String parameter = tsdesc.getParameter().toString(); 
	                	    
	                	    // When the record has no units, the parameter units are used instead,
	                	    // so the mismatch handling below is skipped.
	                	    if(dssUnitStr.length() == 0 || dssUnitStr == null)
	                	    	dssUnitStr = pUnits;
 
	                	    
	                	   // On a unit mismatch the best-match units are tested for conversion to
	                	   // the parameter units. If they cannot convert, a few known cases get a
	                	   // different parameter, and the rest become an error.
	                	   if(! dssUnitStr.equalsIgnoreCase(pUnits)) 
	                	   {  
	                		   //Can convert from DSS units to Parameter base units?
	                		   if(! Units.canConvertBetweenUnits(units, pUnits) )
	                		   {	                		   
	          	                	// Percent units keep every part but prefix the parameter with
	          	                	// "%-", e.g. parameter "Flow" becomes "%-Flow".
	          	                	if(units.equals("%"))
	        	                	{
	          	                		tsdesc = new DescriptionTx(tsdesc.getLocationID().toString()
	          	                				+ "."
	          	                				+ "%-" + tsdesc.getParameter().toString()  
	          	                				+ "." + tsdesc.getParameterType().toString()
	          	                				+ "." + tsdesc.getInterval().toString()
	          	                				+ "." + tsdesc.getDuration().toString()
	          	                				+ "." + tsdesc.getVersion().toString() 
	          	                	                 );
	        	                	}
	        	                	
	          	                	else if((parameter.equals("Evap"))
	          	                			&& (units.equals("ac-ft") || units.equals("m3")))
	        	                	{
	        	                		// Evaporation in volume units becomes a storage parameter:
	        	                		// "Stor-" followed by the old parameter text with any word
	        	                		// starting "Stor" removed, e.g. "Evap" becomes
	        	                		// "Stor-Evap".
	        	                		tsdesc = new DescriptionTx(tsdesc.getLocationID().toString()
	        	                				+ "."
	        	                				+ "Stor-"
	        	                				+ removeWordStartingWith(tsdesc.getParameter().toString(), "Stor")
	        	                				+ "." + tsdesc.getParameterType().toString()  
	        	                				+ "." + tsdesc.getInterval().toString()
	        	                				+ "." + tsdesc.getDuration().toString()
	        	                				+ "." + tsdesc.getVersion().toString() 
	        	                	                 );
	 
	        	                	}
 
	        	                	else if((parameter.equals("Evap"))
	          	                			&& (units.equals("cfs") || units.equals("cms"))
	          	                	     )
	        	                	{
	        	                		// Evaporation in flow units becomes a flow parameter in
	        	                		// the same way, e.g. "Evap" becomes "Flow-Evap".
	        	                		tsdesc = new DescriptionTx(tsdesc.getLocationID().toString()
	        	                				+ "."
	        	                				+ "Flow-"
	        	                				+ removeWordStartingWith(tsdesc.getParameter().toString(), "Flow")
	        	                				+ "." + tsdesc.getParameterType().toString()  
	        	                				+ "." + tsdesc.getInterval().toString()
	        	                				+ "." + tsdesc.getDuration().toString()
	        	                				+ "." + tsdesc.getVersion().toString() 
	        	                	                 );
	 
	        	                	}
	        	                	
	        	                	else
	        	                	{
	                        	    	// Any other non-convertible unit is reported with the DSS
	                        	    	// units, the parameter units and the best match, so the
	                        	    	// entry is commented out.
	                        	    	StringBuffer tempSb = new StringBuffer(errorMessageStr);

		                        	    	tempSb.append("  Cannot convert from units in DSS file: " + dssUnitStr
		            			 		    	  + " to basic parameter units: " + pUnits
		            			 		    	  + "\n  Best matching units were: " + units
		            			 		    	  + " for units from DSS file."
		            			 		    	  );
		
		                        	    	if(errorMessageStr.length() > 0)
		                        	    		errorMessageStr = errorMessageStr + "\n";
	
	                        	    	errorMessageStr = errorMessageStr + tempSb.toString();
	                        	    }
	                        	    
	                		   }//Cannot convert DSS units to Parameter Base units
	                		   	                	   }//Units not equal
		                	// The pathname that the library would derive from this description;
		                	// when it equals the stored D-blanked path, the "path=" part can be
		                	// left out of the output line.
		                	deflPath = DSSTimeSeries.getDefaultPathname(tsdesc);
	                	    tsIdStr = tsdesc.toString();
	                	}//Have Time-Series Description object
	                		      
	                	  
	                // Any error turns the entry into a comment by prefixing "#".
	                if(errorMessageStr.length() > 0)
	                {
	                	
	                	System.out.println("Error intepreting DSS pathname: " + dssPathStr
	                			 + "\n" + errorMessageStr
	                			 );

	                	buf.append("#");
	                 	
	                }
  
	                // Post list lines read "path=identifier" when the default pathname differs
	                // from the stored one, and just "identifier" when they match (compared without
	                // regard to case).
	                if(deflPath.equalsIgnoreCase(dssPathStr) == false)
	                {
	                	buf.append(dssPathStr);	                	
	                	buf.append("=");
	                }//stored path not equal to defl path
	                
	                buf.append(tsIdStr);
	                 
	                
	                // Each error line follows as its own "#" comment line under the entry.
	                if(errorMessageStr.length() > 0)
	                {
	                	StringTokenizer eMessSt = new StringTokenizer(errorMessageStr, "\n");
	                	while(eMessSt.hasMoreTokens())
	                	{
	                	   buf.append("\n#" + eMessSt.nextToken());

	                	 }
	                }
	 
	                
	                if (buf != null) {
	                    // Replaces any earlier entry with the same D-blanked key.
	                    hash.put(pathString, buf.toString());
	                }

	                

	                // Extract lines reverse the order to "identifier=path" and always add the
	                // record's data type and best-match units, e.g.
	                // "Loc.Flow.Inst.1Hour.0.Obs;Type=...;Units=cfs".
	                if (hashExtract != null) {

	                     buf = new StringBuffer("");

	                    if(errorMessageStr.length() > 0)
		                 buf.append("#");
	                    
	                    buf.append(tsIdStr);

	                    if (deflPath.equalsIgnoreCase(dssPathStr) == false) {
	                        buf.append("=");
	                      	buf.append(dssPathStr);
	                    }

	                    // The type comes straight from the record header and the units from
	                    // Units.getBestMatch, not from the translated description.
	                    buf.append(";Type=" + type + ";Units=" + units);

	                	if(errorMessageStr.length() > 0)
	                	{
	                		StringTokenizer eMessSt = new StringTokenizer(errorMessageStr, "\n");
	                		while(eMessSt.hasMoreTokens())
	                		{
	                	        buf.append("\n#" + eMessSt.nextToken());
	 
	                		}
	                	}

	                     if (buf != null) {
	                        hashExtract.put(pathString, buf.toString());
	                    }

	                }
	 
	            }

	            
	            // The two counts differ when several records collapse onto one D-blanked key.
	            int cntRec = pathnameList.size();
	            int cntPaths = hash.size();
	            System.out.println("\nNumber of DSS records processed: " + cntRec
	            		+ "\nNumber of Single Pathnames found: " + cntPaths + "\n"
	            		);
	            // Hashtable enumeration follows no sorted or insertion order, so entries appear in
	            // the files in an unspecified order.
	            Enumeration enumeration = hash.elements();

	             StringTokenizer messString = null;
	 
	            while (enumeration.hasMoreElements()) {
	                Object obj = enumeration.nextElement();
	 
	                 // Each stored entry is split on newlines so that newLine() writes the line
	                 // separator of the platform between the entry and its comment lines.
	                 messString = new StringTokenizer(obj.toString(), "\n");

	                while (messString.hasMoreTokens()) {

	                    try {
	                        writer.write(messString.nextToken());
	                        writer.newLine();
	                    }

	                    catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	            }

	            
	            try {
	                writer.close();
	            }

	            catch (Exception e) {
	                e.printStackTrace();
	            }
	            
	            
	            // The extract file is written only when the third argument named one.
	            if (hashExtract != null) {

	            Enumeration enumExtract = hashExtract.elements();

	             StringTokenizer messExtractString = null;

	            while (enumExtract.hasMoreElements()) {
	                Object obj = enumExtract.nextElement();

	                messExtractString = new StringTokenizer(obj.toString(), "\n");

	                while (messExtractString.hasMoreTokens()) {

	                    try {
	                        writerExtract.write(messExtractString.nextToken());
	                        writerExtract.newLine();
	                    }

	                    catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	            }

	            try {
	                writerExtract.close();
	            }

	            catch (Exception e) {
	                e.printStackTrace();
	            }
	            }
	             
 
	            // Releases the data manager once every record has been handled.
	            dataManager.done();

	    		System.out.print("DSS file processing is complete.\n\nOutput of Post list written to file: " +  outFilePath + "\n" );
	    		if (hashExtract != null)
	    		        System.out.println("\nOutput of Extract list written to file: " +  outExtractFilePath );
	            else
	            	    System.out.println("\n\n");

	        }

	    catch (Exception e) {
	 
	             e.printStackTrace();
	       } 
	    }

	    
	    
	    
                 /**
                  * Builds a description from a pathname and the record's data type, which serves
                  * as a fallback for the parameter type and as input for the library's default
                  * description. Each part failure appends a placeholder to tsIdBuf and a line to
                  * errMess; any recorded error is thrown as one message of identifier, path and
                  * error lines. It returns null only when a caught exception carries no message.
                  */
                 public static DescriptionTx dssPathToTsDescriptionTx(String dssPath,
			      String dssType)  throws Exception {
				
                     LocationID cwmsId = null;
                     
                     Parameter parameter = null;
                     
                     ParameterType type = null;
                     
                     Interval interval = null;
                     
                     Duration duration = null;
                     
                     Version version = null;
                     
                     DescriptionTx tsdesc = null;
                     
                     String [] path = null;
                     
                     String dssPathStr = "";
                     
                     // tsIdBuf accumulates the identifier part by part, with "Location?",
                     // ".Parameter?" and the like where a part fails; errMess collects one line
                     // per failure.
                     StringBuffer tsIdBuf = new StringBuffer();
                     
                     StringBuffer errMess = new StringBuffer();
                     
				try {
					
                 // Throws, and lands in the catch below, when parseDssPath returns null for a
                 // malformed path.
                 path = parseDssPath(dssPath);
                     
                     String aPart = path[0];
                     
	            	String  bPart = path[1];
	            	
	            	String  cPart = path[2];
	            	
	            	String  dPart = path[3];
	            	
	            	String ePart = path[4];
	            	
	            	String fPart = path[5];
	            	
	            	// Same D-blanked pathname as main builds; it goes into the thrown message and
	            	// is compared with the default pathname.
	            	StringBuffer dssPathBuff = new StringBuffer("");
	            	dssPathBuff.append("/");
	            	dssPathBuff.append(aPart + "/");
	            	dssPathBuff.append(bPart + "/");
	            	dssPathBuff.append(cPart + "/");
	            	dssPathBuff.append("/");
	            	dssPathBuff.append(ePart + "/");
	            	dssPathBuff.append(fPart + "/");
	            	
	            	dssPathStr = dssPathBuff.toString();
                     
                     //location        
             	    StringBuffer sbCwmsId = new StringBuffer();
         				
             		//Location:
             		if (bPart.equals("") == false)
                       sbCwmsId.append( bPart );
             		
                 	//save only first 16 characters of the location
					String strCwmsId = null;
                     // The location is cut to its first 16 characters, and dots become spaces
                     // because a dot separates identifier parts.
                     if(sbCwmsId.length() > 16)
                    	 sbCwmsId.setLength(16);
             		 strCwmsId = sbCwmsId.toString().replace('.', ' ');

             		// E.g. B part "big.creek" becomes "BIG CREEK" with the upper-case option, and
             		// "Big Creek" otherwise.
             		if(isLocationIdToUpperCase)
             			strCwmsId = strCwmsId.toUpperCase();
             		else
             			strCwmsId = upperCaseFirstLetterEachWord( strCwmsId );

                 	
         				// A location the library rejects becomes the "Location?" placeholder;
         				// translation continues so that every bad part is reported together.
         				try{
 							cwmsId = new LocationID(strCwmsId);
                        tsIdBuf.append(strCwmsId);
 					}
 					catch (Exception e){
 						tsIdBuf.append("Location?");
 						
 						if(errMess.length() > 0)
 							errMess.append("\n");
 						
 						errMess.append("  Problem with DSS B-Part: " + bPart);
 						
 					}
         				//Parameter
                         String pTypeStr = "";
                         String parmTypeDur = "";
 						// The first available parameter that matches the C part wins: either
 						// string containing the other (ignoring case), or one of the keyword rules
 						// listed, e.g. C part "FLOW-IN" contains "FLOW".
 						String[] availParm = Parameter.getAvailableParameters();
 						for(int i=0; i<availParm.length; i++){
 							// This clause sets the parameter if the DSS C-part exactly matches or 
     				        // if the DSS C-part includes one of the available parameters somewhere in it.
 							if ((cPart.toUpperCase().indexOf(availParm[i].toUpperCase()) > -1
 									   //or if the DSS C-part appears within the parameter name
 									   ||
 								availParm[i].toUpperCase().indexOf(cPart.toUpperCase()) > -1 
 									   //If "depth" parameter and "snow" "we" in DSS C-part
 									   ||
 								(availParm[i].toUpperCase().equals("DEPTH") 
 								&& cPart.toUpperCase().indexOf("SNOW") > -1
 								&& cPart.toUpperCase().indexOf("WE") > -1)
 								    ||
 								(availParm[i].toUpperCase().equals("EVAP") 
 	     						&& cPart.toUpperCase().indexOf("EVAP") > -1)
 								    ||
 								(availParm[i].toUpperCase().equals("VOLT") 
 	     						&& (cPart.toUpperCase().indexOf("VOLT") > -1
 	     							   || cPart.toUpperCase().indexOf("BATT") > -1))
 								   ||
 								(availParm[i].toUpperCase().equals("PRECIP") 
 	     						&& (cPart.toUpperCase().indexOf("RAIN") > -1
 	     						   || cPart.toUpperCase().indexOf("PREC") > -1))
 	     						   ||
 								(availParm[i].toUpperCase().equals("CONC") 
 	     						&& cPart.toUpperCase().indexOf("ALKALIN") > -1)
 	     						   ||
 								(availParm[i].toUpperCase().equals("CONC") 
 	 	     						&& cPart.toUpperCase().indexOf("SULFATE") > -1)
 	 	     							||
 								(availParm[i].toUpperCase().equals("CONC") 
 	 	 	     						&& cPart.toUpperCase().indexOf("D.O.") > -1)
 	 	 	     							||
 								(availParm[i].toUpperCase().equals("CONC") 
 	 	 	     						&& cPart.toUpperCase().indexOf("IRON") > -1)
 	 	 	     						  ||
 								(availParm[i].toUpperCase().equals("DIR") 
 	     						&& (cPart.toUpperCase().indexOf("WIND") > -1)
 	     						&& (cPart.toUpperCase().indexOf("DIR") > -1))
 	     						||
 								(availParm[i].toUpperCase().equals("SPEED") 
 	 	     						&& (cPart.toUpperCase().indexOf("WIND") > -1)
 	 	     						&& (cPart.toUpperCase().indexOf("SPEED") > -1))
 	     						  ||
 								(availParm[i].toUpperCase().equals("CONC") 
 	 	 	     						&& cPart.toUpperCase().indexOf("ACID") > -1)
 								)) 			//if
 							{
 								//"DIR" only counts for wind direction or a C-part starting with "DIR-"
 								if(availParm[i].toUpperCase().equals("DIR") 
 										&& cPart.toUpperCase().indexOf("WIND") == -1
 										&& !cPart.toUpperCase().startsWith("DIR-"))
 									continue;
 	 							
 								// Splits the C part into sub-parameter and a suffix after "--".
 								// E.g. "ELEV-POOL--INST": the first "-" is at 4 and "--" at 9, so
 								// subParm is "POOL" and parmTypeDur is "INST".
 								int indxSub = cPart.indexOf("-");
 								String subParm = "";
 								if(indxSub > -1)
 								{
 								         // When the first "-" is itself the start of "--", as in
 								         // "FLOW--MAX", index equals indxSub, so subParm stays
 								         // empty and only parmTypeDur ("MAX") is set.
 								         int index = cPart.indexOf("--");
 								         if(index > indxSub)
 								        	 subParm = cPart.substring(indxSub + 1, index);
 								         //no parameter type/duration suffix
 								         else if(index == -1)
 								        	 subParm = 	cPart.substring(indxSub + 1);
 								         
 								         if(index > -1)
 								                	 parmTypeDur = cPart.substring(index + 2, cPart.length());
 								}//have a "-" in DSS C-part
 								else
 									      subParm = cPart;
 								
 								
 								// Drops the matched parameter word from the sub-parameter, e.g. C
 								// part "FLOW" (no hyphen) gives subParm "FLOW", which becomes
 								// empty.
 								subParm = removeWordStartingWith(subParm, availParm[i]);
 								
 								
 								// For temperatures, "Air" or "Water" is moved to the front as a
 								// prefix, and Max, Min or Ave words set pTypeStr and are removed;
 								// the checks run in that order, so a later match overrides an
 								// earlier one.
 								if(availParm[i].toUpperCase().equals("TEMP"))
 								{
 								    	int idxAir = subParm.toUpperCase().indexOf("AIR");
 								    	
 								    	int idxWater = subParm.toUpperCase().indexOf("WATER");
 								    	
 								    	if(idxAir > -1)
 								    	{
 								    		subParm = "Air-" + removeWordStartingWith(subParm, "Air");
 								    	}
 								    	else if(idxWater > -1)
 								    	{
 								    		subParm = "Water-" + removeWordStartingWith(subParm, "Water");
 								    	}
 								    	
 								    	if(cPart.toUpperCase().indexOf("MAX") > -1)
 								    	{
 								    		pTypeStr = "Max";
 								    		subParm = removeWordStartingWith(subParm, "Max"); 
 								    	}
 								    	if(cPart.toUpperCase().indexOf("MIN") > -1)
 								    	{
 								    		pTypeStr = "Min";
 								    		subParm = removeWordStartingWith(subParm, "Min"); 
 								    	}
 								    	if(cPart.toUpperCase().indexOf("AVE") > -1)
 								    	{
 								    		pTypeStr = "Ave";
 								    		subParm = removeWordStartingWith(subParm, "Ave"); 
 								    	}

 								    }//Temp
 									
 									// Removes incremental, cumulative, rain and precip words, so
 									// e.g. "PRECIP-INC" leaves an empty sub-parameter.
 									if(availParm[i].toUpperCase().equals("PRECIP"))
 								    {
 										subParm = removeWordStartingWith(subParm, "INC");
 										subParm = removeWordStartingWith(subParm, "CUM");
 										subParm = removeWordStartingWith(subParm, "Rain");
 										subParm = removeWordStartingWith(subParm, "Prec");
 								    }
 								     
 								    // Renames the chemical word to a fixed prefix, taking only the
 								    // first match in the order acid, alkalinity, sulfate,
 								    // dissolved oxygen, iron.
 								    if(availParm[i].toUpperCase().equals("CONC"))
 									{
 									    int idxAcid = subParm.toUpperCase().indexOf("ACID");
 									    int idxAlka = subParm.toUpperCase().indexOf("ALKALIN");
 									    int idxSulf = subParm.toUpperCase().indexOf("SULFATE");
 									    int idxDisO = subParm.toUpperCase().indexOf("D.O.");
 									    int idxIron = subParm.toUpperCase().indexOf("IRON");
 									    if(idxAcid > -1)
 									    		 subParm = "Acidity-" + removeWordStartingWith(subParm, "Acid");
 									    else if(idxAlka > -1)
 									    	     subParm = "Alkalinity-" + removeWordStartingWith(subParm, "Alkalin");
 									    else if(idxSulf > -1)
 								 	    	     subParm = "Sulfate-" + removeWordStartingWith(subParm, "Sulfate");
 									    else if(idxDisO > -1)
 								 	    	     subParm = "DO-" + removeWordStartingWith(subParm, "D.O.");
 									    else if(idxIron > -1)
 								                 subParm = "Iron-" + removeWordStartingWith(subParm, "Iron");
 								 	 
 								    }// CONCENTRATION
 								    
 								    if(availParm[i].toUpperCase().equals("DIR") 
 								    	|| availParm[i].toUpperCase().equals("SPEED") )
 									{
 										    int idxWind = subParm.toUpperCase().indexOf("WIND");
 										if(idxWind > -1)
 								            subParm = "Wind-" + removeWordStartingWith(subParm, "Wind");
 									}//Direction
 								    
 								     
 			     					if(availParm[i].toUpperCase().equals("VOLT"))
 								    {
 									     int idxBatt = subParm.toUpperCase().indexOf("BATT");
 									     if(idxBatt > -1)
 								             subParm = "Battery-" + removeWordStartingWith(subParm, "Batt");
 								    }//Battery Voltage
 								    
 								    // Cleans leftover separators: a lone "-" or a trailing "-" is
 								    // dropped, dots become spaces, and the result gets per-word
 								    // capitals.
 								    if(subParm.equals("-"))
 								            subParm = "";
 								    
 								 
 								    if(subParm.endsWith("-"))
 								    	          subParm =  subParm.substring(0, subParm.length() - 1);

 								    subParm = subParm.trim();

 								    if(subParm.length() > 0)
 								           subParm = subParm.replace('.', ' ');
 								    
 								    
 								    subParm = upperCaseFirstLetterEachWord( subParm );
 								    
 									// The parameter text is the base name, a hyphen and the
 									// cleaned sub-parameter; an exception from the constructor
 									// goes to the outer catch.
 									parameter = new Parameter(availParm[i] + "-" + subParm);
 									
 								    }//subParm check and creation of parameter
 								
 							// Stops at the first parameter for which a Parameter object was built.
 							if(parameter != null)
 							     break;
 							           
 							}//Have Parameter --  "for" loop
 							
 											        	    			
 							
 					// An unmatched C part becomes ".Parameter?" with an error line.
 					if(parameter != null)
         				tsIdBuf.append("." + parameter.toString());
         			else
         			{
         				tsIdBuf.append(".Parameter?");
         				
         				if(errMess.length() > 0)
         					     errMess.append("\n");
         				
         				errMess.append("  DSS Pathname 'C' part: " + cPart + " is not recognized.");
         				
         			}
 				//ParameterType
         			String tmpDur = null;
         			// A "--" suffix such as "MAX-1DAY" splits at its first "-" into type "MAX" and
         			// duration "1DAY"; a suffix without a hyphen is taken whole as the type.
         			int index = 0;
         			if(parmTypeDur.length() > 0)
         			{
         				try
         				{
             				if((index = parmTypeDur.indexOf("-")) > 0)
     		                     {
     		                	      tmpDur = parmTypeDur.substring(index + 1);
     		                	     type = new ParameterType(parmTypeDur.substring(0,index));
     		                     }
             				else
     		                	       type = new ParameterType(parmTypeDur);
         				}
         				catch(Exception e)
         				{
         					// An unusable type text is discarded so that the fallbacks below can
         					// still supply a type.
         					type = null;
         				}
         			}
         		   // Fallback order: the Max, Min or Ave type found in a temperature C part, then
         		   // the library's mapping of the record data type, then "Max" or "Min" found
         		   // anywhere in the data type, and finally an error.
         		   if(type == null)
         		   {
         			    if(pTypeStr.length() > 0)
         			          type = DSSTimeSeries.getParameterType(pTypeStr);
         			    else if(dssType != null)
         			    	  type = DSSTimeSeries.getParameterType(dssType);
         			    if(type == null)
         			    {
         			    	
 	         			    // A non-empty record type that matches neither gets the error line too.
 	         			    if(dssType != null && dssType.length() > 0)
	         			 	{
	         		            if(dssType.toUpperCase().indexOf("MAX") > -1)
	         		           	 	     type = new ParameterType("Max");
	         		       	else if(dssType.toUpperCase().indexOf("MIN") > -1)
	         		       		      type = new ParameterType("Min");
         			 	    }//DSS Path type exists
	         			    if(type == null)
	         			    {
	         			    	      //If still cannot establish parameter type
	         	         			if(errMess.length() > 0)
	         	         				     errMess.append("\n");
	         	         			
	         	         			errMess.append("  DSS data type: " + dssType + " is not recognized.");
	         	         		}
                       	}//! ParameterType
         		   }//! ParameterType
         			
         			if(type == null)
         				tsIdBuf.append(".ParameterType?");
         			else
                     	tsIdBuf.append("." + type.toString());

            
                     //Interval
         			String[] availInterv = Interval.getAvailableIntervals();
         			
 				// An E part starting with "IR-" gives interval "0" at once; otherwise the first
 				// available interval contained in the E part, or containing it, ignoring case, is
 				// taken.
 				for(int i=0; i<availInterv.length; i++){
 					//This clause sets the interval if the DSS E-part exactly matches or 
 					//if the DSS E-part includes one of the available intervals somewhere in it. 
 					if(ePart.toUpperCase().startsWith("IR-"))
 					{
 						interval = new Interval("0");
 						break;
 					  }
 					else if((ePart.toUpperCase().indexOf(availInterv[i].toUpperCase()) > -1
 							   ||availInterv[i].toUpperCase().indexOf(ePart.toUpperCase()) > -1))
 						{
 						        interval = new Interval(availInterv[i]);
 								break;
 							}
 				}
 				
 			if(interval != null)
 				tsIdBuf.append("." + interval.toString() );
 			else
 			{
 				tsIdBuf.append(".Interval?");
 				
 				
 				if(errMess.length() > 0)
 					     errMess.append("\n");
 				
 				errMess.append("  DSS Pathname 'E' part: " + ePart + " is not recognized.");
 				
 			}
         		  	
         			//Duration  
  			 
 			if(tmpDur == null)
 			           duration = new Duration(interval.toString());
 			else
 			           duration = new Duration(tmpDur);
 			
 			// Duration was taken from the "--" suffix if there was one, otherwise from the
 			// interval. Instantaneous types force duration "0"; otherwise a zero duration gets a
 			// default: "1Day" for an "IR-" E part containing "YEAR" (case-sensitive), else
 			// "1Hour".
 			if(type.toString().equals("Inst"))
 			       duration = new Duration("0");
 			else if(duration.toString().equals("0"))
 			{
 			     if(ePart.toUpperCase().startsWith("IR-"))
 			     {

 			    	 if(ePart.indexOf("YEAR") > -1)
 			    		       duration = new Duration("1Day");
 			    	      //Tentatively set default to 1 Hour
 			    	 else
 			                   duration = new Duration("1Hour");
 			     }
 			    	          //Tentatively set default to 1 Hour
 			    	 else
 			                   duration = new Duration("1Hour");
 			}
 			
 			tsIdBuf.append("." + duration.toString() );

         			//Version
 				
 			try {
 				// Version text gets dots replaced and per-word capitals, then "-Rev" and "-Raw"
 				// endings are lowered again, e.g. F part "OBS-REV" becomes "Obs-Rev", then
 				// "Obs-rev".
 				String verStr = fPart.replace('.', ' ');
 				verStr = upperCaseFirstLetterEachWord( verStr );
 				 
 				if(verStr.endsWith("-Rev"))
                                verStr = verStr.substring(0, verStr.length() - 4) + "-rev";
 				
 				if(verStr.endsWith("-Raw"))
                             verStr = verStr.substring(0, verStr.length() - 4) + "-raw";
 				
	 			version = new Version( verStr );
 				tsIdBuf.append("." + version.toString() );
 				
 			} 
 			catch (Exception e){
 				tsIdBuf.append(".Version?");
 				
 				if(errMess.length() > 0)
 					     errMess.append("\n");
 				
 				errMess.append("Illegal characters in DSS F-Part: " + fPart);
 				
        					}
         			
         			// A description is built only when every part translated.
         			if(errMess.length() == 0)
         			{
         				tsdesc =  new DescriptionTx(cwmsId, parameter,
         	    				type, interval, duration, version );
         				

         				// When the parts would not reproduce the stored pathname, the library's
         				// default description for this path and data type is tried. It is used
         				// only if its own default pathname equals the stored path, rebuilt with
         				// each part capitalized; any exception there keeps the description built
         				// from the parts.
         				String deflPath = DSSTimeSeries.getDefaultPathname(tsdesc);
         				
         				if(deflPath.equalsIgnoreCase(dssPathStr) == false)
         				{
             				try {
 								DescriptionTx deflDesc
 					               = DSSTimeSeries.getDefaultDescription(dssPathStr, dssType, tsdesc);
 								
 								if(deflDesc != null)
 								{
     								String deflPath2 = DSSTimeSeries.getDefaultPathname(deflDesc);

     								if(deflPath2.equalsIgnoreCase(dssPathStr) == true)
     								{
     								    tsdesc = new DescriptionTx(
     					                		     			upperCaseFirstLetterEachWord( deflDesc.getLocationID().toString() )
     	                                                      + "."
     					                		     			+ upperCaseFirstLetterEachWord( deflDesc.getParameter().toString() )
     					                		                  + "." 
     					                		                  + upperCaseFirstLetterEachWord(deflDesc.getParameterType().toString())
     					                		                 + "." 
     					                		                + upperCaseFirstLetterEachWord(deflDesc.getInterval().toString())
     					                		               + "." 
     					                		               + upperCaseFirstLetterEachWord(deflDesc.getDuration().toString() )
     					                		               + "." 
     					                		              + upperCaseFirstLetterEachWord(deflDesc.getVersion().toString())
     				         				    );

     								}
 								}
 							} catch (Exception e) {
  							}

         				}//stored path not equal to defl path

         			}//no errors
        	 		}//Basic Parts translation
				catch (Exception e){
					
					// Any unexpected failure during parsing leaves placeholders for the identifier
					// when none was built yet, and adds the exception message as an error line.
					if(tsIdBuf == null || tsIdBuf.length() <= 0)
				          tsIdBuf = new StringBuffer("Location?.Parameter?.ParameterType?.Interval?.Duration?.Verions?");
					
					if(e.getMessage() != null)
					{
 					if(errMess.length() > 0)
 					      errMess.append("\n");
  				    errMess.append("  " + e.getMessage());
					}
 					tsdesc = null;
				}

				// Message layout consumed by main: identifier, newline, D-blanked path, newline,
				// error lines.
				if(errMess.length() > 0)
				        throw new Exception(tsIdBuf.toString() + "\n" + dssPathStr + "\n" + errMess.toString());
					
				return tsdesc;
				
			}

		
		/*
	     * This method takes a pathname as an argument param and returns
	     * the time series description for that DSS record
	     */

		
	    public static DescriptionTx dssPathToTsDescriptionTx (HecDataManager  dataManager, String dssPath)   throws Exception {   


	     	  // Returns null when the pathname is not a time series record, so main treats the
	     	  // record as untranslatable.
	     	  HecTimeSeries ts = getTimeSeries( dataManager, dssPath );

	            if (ts == null) {
	                return null;
	            }

	        HecTime start = new HecTime();
	        HecTime end = new HecTime();
	            stringContainer units = new stringContainer();
	            stringContainer type = new stringContainer();

	            // Fills the containers from the record header; only the data type is passed on to
	            // the string overload.
	            ts.getTSRecordInfo(start, end, units, type);

	            String dssType = type.string;
	             
	            return dssPathToTsDescriptionTx(dssPath, dssType);

	        }
	    
	    
	    /*
	     * /a/b/c/d/e/f/ is the format of path.  To extract the information
	     * between the '/' characters is the reason for this function,
	     * so that we can create a string array with a row for each part.
	     */
	    public static String[] parseDssPath(String path) {
	    	// Walks the slashes: each pass drops text up to and including the next "/" and takes
	    	// the text before the following "/". E.g. "/A/B/C/D/E/F/" gives
	    	// {"A","B","C","D","E","F"}.
	    	String[] dssPath = new String[6];
	    	
	    	try{

	    	int idx = path.indexOf("/");
	    	
	    	int arrayIndex = 0;
	    	
	    	// Stops after six parts, so anything past the seventh slash is ignored.
	    	while(idx > -1 && arrayIndex < 6)
	    	{
	    		String temp = path.substring(idx + 1, path.length());
	    		path = temp;
	    		
	    		idx = path.indexOf("/");
	    		
	    		String part = path.substring(0, idx);
	    		
	    		dssPath[arrayIndex] = part;
	    		
	    		++arrayIndex;
	    	}
	    	}catch (Exception e) {
	    		// A path with too few slashes, e.g. "/A/B/", makes substring(0, -1) throw; the
	    		// error is printed and null is returned in place of the array.
	    		System.out.println("Error parsing DSS Path:\n"
	    				+ "DSS Path  :" + path + "\n"
	    				+ "Parse     :" + dssPath
	    				);
	    		dssPath = null;
	    	}
	    	
	    	return dssPath;
	    }
	    
	    /**
	     * Returns the record object for a pathname only when it is a time series, otherwise null.
	     */
	    public static HecTimeSeries getTimeSeries(HecDataManager dataManager, String dssPath) {
	    	
	    	// Applies the message level from the "dss.message.level" system property, default 4,
	    	// only on the first call.
	    	if(setDssMessageLevel && dataManager != null)
	    	{
	                       //Set the DSS message level once, from the "dss.message.level" property
		                  int level = RMAIO.parseInt(System.getProperty("dss.message.level","4"));
		             	  // A value that does not parse, seen here as Integer.MIN_VALUE, falls
		             	  // back to 4.
		             	  if (level == Integer.MIN_VALUE) 
		             		  level = 4;
		             	 
		                  if(WcdsProperties.WCDS_DEBUG >= 1)
			                   System.out.println("Setting DSS message level to: " + level);
		                 if(dataManager != null)
		                     HecDataManager.setMessageLevel(level);
		                 
	                      setDssMessageLevel = false;
  	                }
	    	
	      // createObject picks the object class from the stored record; the instanceof test below
	      // filters out any other record kind.
	      HecDataManager dssDataSet = dataManager.createObject(dssPath);
	 
	      if (!(dssDataSet instanceof HecTimeSeries)) {
	             return null;
	         }

	      return (HecTimeSeries) dssDataSet;
	        }

		/*
	     * This method takes a pathname string as a argument and return units and type
	     * fields in the appropriate pass by reference String containers within the
	     * argument list.
	     */

	    public static void dssPathUnitsAndType (stringContainer unitsCont, stringContainer typeCont, 
	    		       HecDataManager dataManager, String dssPath) {

		      // Passes results back through the caller's containers rather than a return value.
		      HecTimeSeries ts = getTimeSeries(dataManager, dssPath);

	            // For a record that is not a time series, both containers are left as the caller
	            // created them.
	            if (ts == null) {
	                return;
	            }

	        HecTime start = new HecTime();
	        HecTime end = new HecTime();

	       ts.getTSRecordInfo(start, end, unitsCont, typeCont);
	     
	       return;
	    }
	    

	    /*
	     * This method takes the argument string and capitalizes the first letter
	     * of each word (space or hyphen separated).
	     */
		public static String upperCaseFirstLetterEachWord ( String cwmsTsIdPart ){
		    
			
			// Lowercases everything, then capitalizes the first character and each character after
			// a space or hyphen. E.g. "BIG CREEK-NORTH" becomes "big creek-north", then "Big
			// creek-north", then "Big Creek-north", then "Big Creek-North". An empty input is
			// returned unchanged.
			if(cwmsTsIdPart.length() == 0)
			             return cwmsTsIdPart;
			
		    //make every character lower case
			String tmpStr = cwmsTsIdPart.toLowerCase();
			
			//Now make uppercase for the very first character
		    tmpStr = tmpStr.substring(0, 1).toUpperCase() + tmpStr.substring(1, tmpStr.length());

			//space is the default word separator
			int idxSpc = tmpStr.indexOf(" ", 1);
			
			//If the hyphen finds an earlier position it is the word separator instead
			int idxHpn = tmpStr.indexOf("-", 1);
			
			// The next word break is the nearer of the next space and the next hyphen; the search
			// starts at 1 because the first character is already capitalized.
			int idxWrd = idxSpc;
			
			if(idxHpn > -1 && (idxSpc == -1 || idxHpn < idxSpc))
				   idxWrd = idxHpn;
			
			// Each pass capitalizes the character right after the break and then looks for the
			// next break past it; a trailing separator has no following character and ends the
			// loop.
			while((idxWrd > -1 ) && (tmpStr.length() > idxWrd))
			{
				
		    String strTemp = tmpStr.substring(0, idxWrd + 1);
		    if(tmpStr.length() > idxWrd + 1)
		    	strTemp = strTemp + tmpStr.substring((idxWrd + 1), (idxWrd + 2)).toUpperCase();
		    if(tmpStr.length() > idxWrd + 2)
		    	tmpStr = strTemp + tmpStr.substring((idxWrd + 2), tmpStr.length());
		    else
		    	tmpStr = strTemp;

				//space is the default word separator
				idxSpc = tmpStr.indexOf(" ", (idxWrd + 1));
				
				//If the hyphen finds an earlier position it is the word separator instead
				idxHpn = tmpStr.indexOf("-", (idxWrd + 1));
				
				idxWrd = idxSpc;
				
				if(idxHpn > -1 && (idxSpc == -1 || idxHpn < idxSpc))
					   idxWrd = idxHpn;

			}//loop until the last word is converted to capitals
			 
		    return tmpStr;
		}
		
		
		/*
		 * This method takes the argument String and assumes that the
		 *  word starting with startWordStr must be removed, regardless
		 *  of its case.
		 */
			public static String removeWordStartingWith (String inStr, String startWordStr){
				
				// Removes the first case-insensitive occurrence of startWordStr through the end of
				// its word, where a word ends at a space, hyphen or underscore, together with one
				// adjoining separator. E.g. "RES-FLOW-IN" with "Flow" gives "RES-IN", and
				// "FLOW-IN" gives "IN". The match need not begin a word: "OUTFLOW" with "Flow"
				// gives "OUT".
				String tmpStr = inStr;
				
				int idxEndInStr = inStr.length() - 1;
				
				//Case independent indexOf
				int idxSrtWrd = inStr.toUpperCase().indexOf(startWordStr.toUpperCase());
				
				// No match, or a zero-length input, returns the input unchanged.
				if((idxSrtWrd == -1) || (idxEndInStr == -1))
				            return tmpStr;
				else
                {
					//space is the default word separator
					int idxSpc = tmpStr.indexOf(" ", idxSrtWrd);
					
					//If the hyphen finds an earlier position it is the word separator instead
					int idxHpn = tmpStr.indexOf("-", idxSrtWrd);
					
					//If underscore finds earlier position it is the word separator

					int idxUns = tmpStr.indexOf("_", idxSrtWrd);

					// The word end starts at the last index and moves to the nearest separator
					// found from the match onwards.
					int idxEndWrd = idxEndInStr;

					if(idxSpc < idxEndWrd && idxSpc > -1)
						   idxEndWrd = idxSpc;
					if(idxHpn < idxEndWrd && idxHpn > -1)
						   idxEndWrd = idxHpn;
					if(idxUns < idxEndWrd && idxUns > -1)
						   idxEndWrd = idxUns;
					
					// A match at index 0 that runs to the end covers the whole string, so nothing
					// is left.
					if((idxSrtWrd == 0) && (idxEndWrd == idxEndInStr))
					{
						
						tmpStr = "";
						
						return tmpStr;
					}
					else if(idxSrtWrd > 0)
					{
						if(idxEndWrd == idxEndInStr)
						 {
							// Drops the separator before the word too, since the word runs to the
							// end; e.g. "Flow-Stor" with "Stor" gives "Flow", and "TempMax" with
							// "Max", which has none, "Temp".
							tmpStr = inStr.substring(0, (" -_".indexOf(inStr.charAt(idxSrtWrd - 1)) > -1 ? idxSrtWrd - 1 : idxSrtWrd) );
						 }
						else
						 {
							// The word ends before the end of the string: the text before the
							// match is kept as is, and the separator after the word is skipped
							// further down.
							tmpStr = inStr.substring(0, idxSrtWrd); 	
						 }
					}
					else
					{
						tmpStr = "";
					}
					
					// Appends what follows the separator ending the word; e.g. in "RES-FLOW-IN"
					// the word ends at index 8, so "IN" is added to "RES-".
					if(idxEndWrd < idxEndInStr)
					{
						tmpStr = tmpStr + inStr.substring(idxEndWrd + 1, idxEndInStr + 1);
					}
				}
				
				//strip trailing separators
				while(tmpStr.endsWith(" ") 
					|| tmpStr.endsWith("-") || tmpStr.endsWith("_")  
				     )
				{
					// Drops trailing separators one character at a time; a lone separator becomes
					// empty. The following loop drops leading ones the same way, e.g. "-IN"
					// becomes "IN".
					int idxEndTmp = tmpStr.length() - 1;
					if(idxEndTmp < 1)
                           tmpStr = "";
					else
					{
					    tmpStr = tmpStr.substring(0, idxEndTmp);
					}
				}
				//strip leading separators
				while(tmpStr.startsWith(" ")
					|| tmpStr.startsWith("-") || tmpStr.startsWith("_")  
					)
				{
					int idxEndTmp = tmpStr.length();
					if(idxEndTmp < 1)
					         tmpStr = "";
					else
					{
					    tmpStr = tmpStr.substring(1, idxEndTmp);
					}
				}

				
				

				return tmpStr;
			}


}
