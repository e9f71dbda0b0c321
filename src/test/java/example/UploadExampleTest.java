package example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class UploadExampleTest
{
	@Test
	public void readsTextRepeatedAndFileFields() throws Exception
	{
		Server server = new Server();
		LocalConnector connector = new LocalConnector(server);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(UploadExample.class, "/");
		server.setHandler(context);
		server.start();
		String body =
			"--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nAlice\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"color\"\r\n\r\nred\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"color\"\r\n\r\nblue\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nhello\r\nworld\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"empty\"; filename=\"\"\r\n"
			+ "Content-Type: application/octet-stream\r\n\r\n\r\n"
			+ "--XyZ--\r\n";
		String response = connector.getResponse("POST / HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n"
			+ "Content-Type: multipart/form-data; boundary=XyZ\r\n"
			+ "Content-Length: " + body.length() + "\r\n\r\n" + body);
		server.stop();
		assertTrue(response, response.contains("\nname: Alice\n"));
		assertTrue(response, response.contains("\ncolor: [red, blue]\n"));
		assertTrue(response, response.contains("\nfile: 12 bytes\n"));
		assertFalse(response, response.contains("empty"));
	}
}
