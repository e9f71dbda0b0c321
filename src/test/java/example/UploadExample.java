package example;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import utils.MultipartFormReader;

/**
Example: a servlet that reads a multipart/form-data post
and answers one line per field, a file field as its length
*/
public class UploadExample extends HttpServlet
{
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		Map params = new MultipartFormReader().read(req);
		resp.setContentType("text/plain");
		PrintWriter out = resp.getWriter();
		for( Object key : params.keySet() )
		{
			Object value = params.get(key);
			if( value instanceof byte[] )
				out.println(key + ": " + ((byte[])value).length + " bytes");
			else
				out.println(key + ": " + value);
		}
	}

	/**
	Serve the example at "/" on the port given as the argument
	*/
	public static void main(String[] args) throws Exception
	{
		Server server = new Server(Integer.parseInt(args[0]));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(UploadExample.class, "/");
		server.setHandler(context);
		server.start();
		server.join();
	}
}
