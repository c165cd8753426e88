/*
 * Stand-in for the e-mail upload service at www.upload.example:20812 that
 * EmailDataSender posts to. It takes the form the phone sends
 * (email=<address>&data=<CSV>, each character below 256 sent as one byte,
 * any other as a numeric character reference such as &#8364;)
 * and delivers the mail into the outbox folder, one file per upload.
 * Run: java stubs/UploadServer.java [outbox folder]
 */
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class UploadServer {
	public static void main(String[] args) throws Exception {
		final File outbox = new File(args.length > 0 ? args[0] : "outbox");
		outbox.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 20812), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1").trim();
			String email = "";
			String data = "";
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				String value = URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1");
				value = Pattern.compile("&#(\\d+);").matcher(value).replaceAll(m -> new String(Character.toChars(Integer.parseInt(m.group(1)))));
				if (pair.startsWith("email=")) {
					email = value;
				} else if (pair.startsWith("data=")) {
					data = value;
				}
			}
			File mail = new File(outbox, System.currentTimeMillis() + ".eml");
			try (OutputStream out = new FileOutputStream(mail)) {
				out.write(("To: " + email + "\r\nSubject: MyChequeBook data\r\n\r\n" + data).getBytes("UTF-8"));
			}
			System.out.println("Mail to " + email + " delivered: " + mail);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("Upload service stand-in on 127.0.0.1:20812, outbox " + outbox.getAbsolutePath());
	}
}
