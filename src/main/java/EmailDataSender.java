import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class EmailDataSender extends Thread
{
	private MyChequeBook chequeBook;
	private StringBuffer body;
	private volatile HttpConnection c = null;
	private volatile boolean cancelled = false;
	
	public EmailDataSender( final Vector tableData, final String email, final MyChequeBook chequeBook )
	{
		this.chequeBook = chequeBook;
		// The body is a form-encoded POST of the email and the whole table as CSV. Both are
		// percent-encoded, so the separating & and = stay literal.
		body = new StringBuffer( "email=" + urlEncode( email ) + "&data=" );
		StringBuffer sb = new StringBuffer();
		Enumeration rowElements = tableData.elements();
		Vector curRow;
		String curValue;
		boolean first;
		while ( rowElements.hasMoreElements() )
		{
			// Each row must be a Vector, and each cell is written through toString, so a null cell
			// throws.
			curRow = (Vector)rowElements.nextElement();
			Enumeration colElements = curRow.elements();
			first = true;
			while ( colElements.hasMoreElements() )
			{
				// Double quotes become single quotes, so a cell wrapped in quotes below never
				// contains one and needs no further escaping.
				curValue = colElements.nextElement().toString().replace( '"', '\'' );
				// Do escaping for commas within a cell
				if ( curValue.indexOf( "," ) != -1 )
				{
					curValue = '"' + curValue + '"';
				}
				// Append a comma between columns except the first column
				if ( !first )
				{
					sb.append( ',' );
				}
				sb.append( curValue );
				first = false;
			}
			// Windows newline: CR+LF
			sb.append( "\r\n" );
		}
		body.append( urlEncode( sb.toString() ) );
		// These four bytes are part of postBuffer, so Content-Length counts them.
		body.append("\r\n\r\n");
	}
	
	public final void run()
	{
        DataOutputStream dos = null;
        // urlEncode emits only ASCII and the fixed text is ASCII, so the byte count equals the
        // char count whatever the default encoding.
        byte[] postBuffer = body.toString().getBytes();
        try
        {
        	c = (HttpConnection)Connector.open( "http://www.upload.example:20812/", Connector.WRITE, true );
            c.setRequestMethod( HttpConnection.POST );
            c.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            c.setRequestProperty( "Content-Length", Integer.toString( postBuffer.length ) );
            c.setRequestProperty( "Connection", "close" );

            dos = c.openDataOutputStream();

            for ( int i = 0; i < postBuffer.length; i++ )
            {
				dos.writeByte( postBuffer[i] );
            } // end for
            // getResponseCode sends the request and waits for the status. Anything but 200 becomes
            // an exception so it shares the error path.
            int status = c.getResponseCode();
            if ( status != HttpConnection.HTTP_OK )
            {
            	throw new IOException( "HTTP " + status );
            }
        }
        catch ( Exception e )
        {
			System.out.println("" + e);
			e.printStackTrace();
			// cancel() closes the connection, which makes the blocked call throw. The flag keeps
			// that from being reported as an error.
			if ( !cancelled )
				chequeBook.showInfoForm( "Connection Error", "An error occurred connecting to the network (" + e + ")" );
			return;
        }
        finally
        {
			try
			{
				if ( dos != null )
				{
					dos.close();
				}
				if ( c != null )
				{
					c.close();
				}
			}
			catch ( Exception e2 )
			{
				System.out.println("" + e2);
				e2.printStackTrace();
			}
		}
		if ( !cancelled )
			chequeBook.showInfoForm( "Data Sent", "Your data has been sent." );
	}
	
	/**
	 * Cancels the send: closes the connection, and no result is shown.
	 */
	public final void cancel()
	{
		// Set before closing so run sees it when the close makes its I/O fail. c is still null if
		// cancel comes before open, and that exception is ignored.
		cancelled = true;
		try
		{
			c.close();
		}
		catch ( Exception e ) { }
	}
	
	// ----------------------------------------------------------------------------
    // INTERNAL HELPERS
    // ----------------------------------------------------------------------------

    /**
     * Converts a string to URL-encoded values.
     * @param str the string to convert
     * @return String
     */
    private static String urlEncode( String str )
    {
        StringBuffer b = new StringBuffer();
        char[] chars = str.toCharArray();       
        
        for ( int i = 0; i < chars.length; i++ )
        {
			int charNum = chars[i];
			
			// Above one byte, the char becomes a reference that is encoded in turn: 8364 becomes
			// "&#8364;", sent as "%26%238364%3B".
			if ( charNum > 255 || charNum < 0 )
			{
				// not one byte: send a numeric character reference, as a browser's form does
				b.append( urlEncode( "&#" + charNum + ";" ) );
				continue;
			}
			
			// escape certain characters
			if( charNum > 31 && charNum < 127
			&& charNum != '$'	// escape dollar character
			&& charNum != '&'	// escape ampersand character
			&& charNum != '+'	// escape plus character
			&& charNum != ','	// escape comma character
			&& charNum != '/'	// escape forward slash character
			&& charNum != ':'	// escape colon character
			&& charNum != ';'	// escape semi-colon character
			&& charNum != '='	// escape equals character
			&& charNum != '?'	// escape question mark character
			&& charNum != '@'	// escape AT symbol character
			&& charNum != 32	// escape Space character
			&& charNum != 34	// escape Quotes character
			&& charNum != '<'	// escape Less-Than character
			&& charNum != '>'	// escape Greater-Than character
			&& charNum != '#'	// escape Hash mark character
			&& charNum != '%'	// escape Percent sign character
			&& charNum != '{'	// escape Left Curly Brace character
			&& charNum != '}'	// escape Right Curly Brace character
			&& charNum != '|'	// escape Vertical Bar character
			&& charNum != '\\'	// escape Backslash character
			&& charNum != '^'	// escape Caret character
			&& charNum != '~'	// escape Tilde character
			&& charNum != '['	// escape Left Square Bracket character
			&& charNum != ']'	// escape Right Square Bracket character
			&& charNum != '`' ) // escape Grave Accent character
			{
				b.append( (char)charNum );
			}
			else
			{
				// converts char to its upper-case hexadecimal equivalent
				String hex = Integer.toHexString( charNum );
				
				// Control characters give one hex digit, so CR (13) becomes "%0D" and the CRLF row
				// ending is sent as "%0D%0A". Chars 128 to 255 become one byte, e.g. 233 gives
				// "%E9".
				if ( hex.length() < 2 )	{ hex = "0" + hex; }				
				b.append( "%" + hex.toUpperCase() );
			}
        }
        return b.toString();
    }
}
