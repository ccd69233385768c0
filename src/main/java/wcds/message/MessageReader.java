package wcds.message;

import hec.heclib.dss.HecDssText;
import hec.heclib.util.stringContainer;
import hec.util.Util;

/******************************************************************************
 * <p>Class to read messages from the DSS file, as specified in the properties
 * section of the message server.</p>
 ******************************************************************************
 */

class MessageReader
{
    String dssFilename = null;                  // name of file, not object.
    String messageInFile = null;
    int sizeOfMessageInFile = -1;
    int outputLevel = 2;
    
    private MessageServer messageServer = null;

    MessageReader( MessageServer ms, String dssFilename )
    {
        messageServer = ms;
        this.dssFilename = dssFilename;
    }
    
    void setOutputLevel( int outputLevel ) {
        this.outputLevel = outputLevel;
    }
        
    int  readMessage( String path ) {
        HecDssText textDssFile = new HecDssText();
    	// MULT and UPRTIME are set on the library globally for each read, not only for this file.
    	HecDssText.zset( "MULT", "ON", 0 );

    	// Allow the upper case to be used in the string portion of path.
        HecDssText.zset("UPRTIME", "ON", 0);
        textDssFile.setDSSFileName( dssFilename );
        // Levels 1 and below turn the library's own messages down to level 2.
        if( outputLevel <= 1 )
            HecDssText.setMessageLevel(2);
        textDssFile.setPathname( path );
        stringContainer sc = new stringContainer();
        sizeOfMessageInFile = textDssFile.read( sc );
        // A count of zero or less leaves no message, so every getter afterwards works on null.
        if( sizeOfMessageInFile <= 0 )
            messageInFile = null;
        else
             messageInFile = sc.toString().trim();
        if( outputLevel >  7)
          messageServer.saveInfoLine( "numberBytesRead= " + sizeOfMessageInFile );
        textDssFile.done();
        return( sizeOfMessageInFile );
    }

    // Extract the text following "Message=", using the MessageLength keyword
    // for its length; the result always ends with ";".
    String getMessageBody() {
        
        int len=0;
        if( messageInFile == null )
            return( null );        
        int begin = messageInFile.indexOf( "Message=" );
        String answer;
        if( begin >= 0 )
        {
            String ans = Util.getKeyWordValue( messageInFile, "MessageLength" );
            len = Util.parseInt( ans, -1 );
            if( len > 0 )
            {
                // 8 is the length of "Message=", so the body is the MessageLength characters after
                // it; with begin 10 and length 5 that is characters 18 to 22. A length beyond the
                // end of the text, as when the read trimmed blanks that ended the body, ends there.
                answer = messageInFile.substring( begin + 8, Math.min( begin + len + 8, messageInFile.length() ));
                if( answer.endsWith( ";" ))
                    return( answer );
                else    
                    return( answer + ";" );
            }
        }
        // Reached when "Message=" is absent or MessageLength is missing, not a number, or not
        // positive.
        if( outputLevel >= 2 ) {
            messageServer.writeLogLine("Unable to parse message from ==>" + messageInFile + "<==");
            messageServer.writeLogLine("begin=" + (begin+8) + "     end=" + (begin+8+len) );
        }
        return(null);
    }
    
    String getMessageLength() {
        return( Util.getKeyWordValue( messageInFile, "MessageLength" ));
    }
    
    String getMessageType() {
        return( Util.getKeyWordValue( messageInFile, "MessageType" ));
    }
    
    String getFrom() {
        return( Util.getKeyWordValue( messageInFile, "From" ));
    }

    String getUTCTime() {
        return( Util.getKeyWordValue( messageInFile, "UTCTime" ));
    }

    String getLocalTime() {
        return( Util.getKeyWordValue( messageInFile, "LocalTime" ));
    }


    String getWholeMessage() {
        return( messageInFile );
    }

}
