package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

/**
This class will read multipart/form request with
both type="file" and type="text"
*/
public class MultipartFormReader
{
	// use for states
	private final int READY	= 0;
	private final int FILENAME	= 1;
	private final int NAME 	= 2;
	private final int BINDATA	= 3;
	private final int TXTDATA	= 4;
	
	/**
	Read all parameters from request.<br>
	Note: in case that the parameter names are duplicated,
	this function will store all values of this parameters
	into a list
	@param req	The servlet request
	@param params	The map to store Name/Value (byte[] or String or List) pairs
	@throws java.io.IOException	Error
	*/
	public void read(ServletRequest req, Map params) throws IOException
	{
		byte[] 		buf		= new byte[2048];
		int		readbytes		= 0;
		String 		contentType	= req.getContentType();
		String 		boundaryString	= contentType.substring(contentType.indexOf("boundary=")+9).split(";")[0].trim().replace("\"", "");
		final String 	boundary		= "--" + boundaryString;
		String 		name			= null;
		Object 		value 		= null;
		ServletInputStream	in	= req.getInputStream();
		ByteArrayOutputStream	baos 	= new ByteArrayOutputStream();
		String 		line	 		= null;
		
		// read first line
		readbytes = in.readLine(buf, 0, buf.length);
		params.clear();
		int state = READY;
		
		while( -1 != readbytes )
		{
			line = new String(buf, 0, readbytes, StandardCharsets.UTF_8);
			
			// end of part
			if( line.startsWith( boundary ) )
			{
				state = READY;

				// end of file
				if( null != name )
				{
					// a text, or a file: if file's length = 0 or 2
					// should not save it
					if( null != value || baos.size() > 2 )
					{	
						// remove /r/n, text is decoded, a file keeps its bytes
						if( null != value )
							value = new String(baos.toByteArray(), 0, baos.size()-2, StandardCharsets.UTF_8);
						else
							value = Arrays.copyOf(baos.toByteArray(), baos.size()-2);
						
						Object old = params.get( name );
						
						// new field
						if( null == old )
							params.put( name, value );
						// not new field
						else
						{
							// already a list of values
							if( old instanceof List )
								((List)old).add( value );
							// single value, so convert to list first
							else
							{
								List v = new ArrayList();
								v.add(old);
								v.add(value);
								params.put(name, v);
							}																		
						}
					}						

					// reset filename and data
					name 		= null;
					value 	= null;	
					
					// should put it here
					baos.reset();									
				}
			}
			else if( line.startsWith("Content-Disposition: form-data") && state == READY )
			{
				StringTokenizer token = new StringTokenizer(line, ";=\"");
				String	t;
				while( token.hasMoreTokens() )
				{
					t = token.nextToken().trim();
					// field
					if( t.startsWith("name") )
					{
						name = token.nextToken().trim();
						state = NAME;						
					}
					// file
					else if( t.startsWith("filename"))
					{
						state = FILENAME;
						break;
					}
				}
			}
			// line to tell that next is binary data (if this is file)
			// or text data (if this is field)
			else if( line.equals("\r\n") && state == FILENAME )
				state = BINDATA;
			else if( line.equals("\r\n") && state == NAME )
				state = TXTDATA;
			// text data will be from here, kept as bytes
			// and decoded at the end of the part
			else if( state == TXTDATA )
			{					
				value = "";
				baos.write(buf, 0, readbytes);
			}
			// binary data will be from here
			else if( state == BINDATA )
			{
				baos.write(buf, 0, readbytes);
			}
			
			readbytes = in.readLine( buf, 0, buf.length );
		}// end while

		in.close();		
	}
	
	/**
	Read all parameters from request.<br>
	Note: in case that the parameter names are duplicated,
	this function will store all values of this parameters
	into a list
	@param req	The servlet request
	@return	The map to store Name/Value pairs
	@throws java.io.IOException	Error
	*/
	public HashMap read(ServletRequest req) throws IOException
	{
		HashMap params = new HashMap();
		
		this.read(req, params);
		
		return params;
	}	
}
