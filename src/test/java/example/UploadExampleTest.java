/*
 * Tests run UploadExample in memory and check the text it prints. Each test passes a content type
 * and a raw multipart body to post, which starts a fresh Jetty server with a LocalConnector and
 * sends one HTTP/1.1 request. It returns the whole response, headers included, which the test
 * searches for the expected lines.
 */
package example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.BufferUtil;
import org.junit.Test;

public class UploadExampleTest
{
	@Test
	public void readsTextRepeatedAndFileFields() throws Exception
	{
		// one line of 3001 bytes: the 2048-byte read cuts a character in two
		String note = "a" + String.join("", Collections.nCopies(1500, "\u00e9"));
		// The a.txt part holds "hello\r\nworld", which is 5+2+5 = 12 bytes, because the CRLF
		// before the next boundary is part of the delimiter. The b.txt part holds 3 bytes.
		String response = post("multipart/form-data; boundary=XyZ",
			"--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nAlice\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"color\"\r\n\r\nred\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"color\"\r\n\r\nblue\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\n" + note + "\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nhello\r\nworld\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"b.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nabc\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"empty\"; filename=\"\"\r\n"
			+ "Content-Type: application/octet-stream\r\n\r\n\r\n"
			+ "--XyZ--\r\n");
		// The leading and trailing "\n" make each check match a whole printed line, not a fragment
		// of a longer one.
		assertTrue(response, response.contains("\nname: Alice\n"));
		// The two color values are expected on adjacent lines, in the order they were sent.
		assertTrue(response, response.contains("\ncolor: red\ncolor: blue\n"));
		assertTrue(response, response.contains("\nnote: " + note + "\n"));
		assertTrue(response, response.contains("\nfile: 12 bytes\nfile: 3 bytes\n"));
		// The word must not appear anywhere in the response, so no line may be printed for the
		// part whose filename is "".
		assertFalse(response, response.contains("empty"));
	}

	@Test
	public void findsAQuotedBoundaryAfterAnotherParameter() throws Exception
	{
		// The boundary here is quoted and follows another parameter.
		String response = post("multipart/form-data; charset=UTF-8; boundary=\"XyZ\"",
			"--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nAlice\r\n--XyZ--\r\n");
		assertTrue(response, response.contains("\nname: Alice\n"));
	}

	private String post(String contentType, String body) throws Exception
	{
		Server server = new Server();
		LocalConnector connector = new LocalConnector(server);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(UploadExample.class, "/");
		server.setHandler(context);
		server.start();
		String request = "POST / HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n"
			+ "Content-Type: " + contentType + "\r\n"
			+ "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
		// Decoding as UTF-8 lets the note assertion compare the accented characters.
		String response = BufferUtil.toString(connector.getResponse(BufferUtil.toBuffer(request, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		server.stop();
		return response;
	}
}
