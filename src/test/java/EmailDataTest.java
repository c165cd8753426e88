/*
 * Tests Email Data against a local HTTP server on the port the app posts to. It checks the posted
 * form, then the Connection Error alert once the server has stopped. It then checks that Cancel
 * during a held send returns at once and that the late answer is ignored. The fields received and
 * requests are written on the server's handler thread and read by the test.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class EmailDataTest {
	/**
	 * The last request body, read as ISO-8859-1 so that each byte maps to one character.
	 */
	String received;
	int requests;

	void sendLastMonth() throws Exception {
		select("Email Data");
		waitFor("Email Data");
		set("Email Address", "me@home.test");
		command("Continue");
		waitFor("Send Data");
		select("Last Month");
	}

	@Test
	public void sendsTheReportAsCsv() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 20812), 0);
		server.createContext("/", exchange -> {
			received = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1").trim();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		open();
		startingBalance("100.00");
		// The euro sign lies outside ISO-8859-1, so the posted data carries it as the reference
		// &#8364;.
		newDebit("Cheque", date(-1, 15, 12), "Gas €", "30", "7", null);
		// This credit falls on day 1 of this month, outside Last Month, so only the cheque is
		// reported.
		newCredit("Other Income", date(0, 1, 0), "50", "Gift", null);

		sendLastMonth();
		waitFor("Data Sent");
		assertEquals("Your data has been sent.", text());
		// The body holds two pairs, email then data; the & inside the data must arrive
		// percent-encoded, or this split would cut it apart.
		String[] fields = received.split("&");
		assertEquals("email=me@home.test", URLDecoder.decode(fields[0], "ISO-8859-1"));
		// Rows end in CRLF, and the Total row repeats the closing balance of 70.00, which is
		// 100.00 less 30.00.
		assertEquals("data=Date,Type,Amount,Sub Total,Payee,Cheque No.\r\n-,Start Balance,£100.00,£100.00,-,-\r\n"
				+ ViewTest.day(-1, 15) + ",Cheque,£-30.00,£70.00,Gas &#8364;,7\r\n,Total,£70.00,£70.00,,\r\n",
				URLDecoder.decode(fields[1], "ISO-8859-1"));
		command("Continue");
		waitFor("Main Menu - Default");

		// With the server gone the send fails and a Connection Error alert shows.
		server.stop(0);
		sendLastMonth();
		waitFor("Connection Error");
		command("Continue");
		waitFor("Main Menu - Default");

		// Cancel while the service has not answered: back at once, the send stops and no result shows
		CountDownLatch arrived = new CountDownLatch(1);
		// The handler holds its response until answer is released or five seconds pass, so the
		// send stays pending.
		CountDownLatch answer = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 20812), 0);
		server.createContext("/", exchange -> {
			requests++;
			arrived.countDown();
			try {
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		sendLastMonth();
		assertTrue(arrived.await(5, TimeUnit.SECONDS));
		// Waits until the Send Data list has given way to the next screen, whose Cancel command is
		// fired.
		while ("Send Data".equals(current().getTitle())) {
			Thread.sleep(20);
		}
		long start = System.currentTimeMillis();
		command("Cancel");
		// Cancel must return within a second rather than wait for the held response.
		assertTrue(System.currentTimeMillis() - start < 1000);
		waitFor("Main Menu - Default");
		answer.countDown();
		// The held answer is released, then a second passes to show that no result screen replaces
		// the menu and that the send was made only once.
		Thread.sleep(1000);
		assertEquals("Main Menu - Default", current().getTitle());
		assertEquals(1, requests);
		server.stop(0);
	}
}
