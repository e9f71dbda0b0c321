package example;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import utils.MultipartFormReader;

/**
Example: a servlet that reads a multipart/form-data post
and answers one line per value, a file as its length
*/
public class UploadExample extends HttpServlet
{
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		Map params = new MultipartFormReader().read(req);
		resp.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = resp.getWriter();
		for( Object key : params.keySet() )
		{
			Object value = params.get(key);
			for( Object v : value instanceof List ? (List)value : Arrays.asList(value) )
			{
				if( v instanceof byte[] )
					out.println(key + ": " + ((byte[])v).length + " bytes");
				else
					out.println(key + ": " + v);
			}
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
