/*
 * A stand-in for the web filter server, which can't be had here. It applies no filter: it takes the
 * multipart POST of /api/cv/shinkai/web, keeps the uploaded image in a folder under the MD5 of its
 * bytes, and answers {"data":{"key":"<that MD5>"}}. A request with no image part gets 400.
 *
 * Run: java stubs/FilterServer.java [port] [folder]   (port 0 picks a free one; 127.0.0.1 only)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class FilterServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final File folder = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("filter-uploads").toFile();
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/cv/shinkai/web", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] image = "POST".equals(exchange.getRequestMethod()) ? imagePart(exchange) : null;
				if (image == null) {
					reply(exchange, 400, "{\"error\":\"no image part\"}");
					return;
				}
				String key = md5(image);
				Files.write(new File(folder, key + ".jpg").toPath(), image);
				reply(exchange, 200, "{\"data\":{\"key\":\"" + key + "\"}}");
			}
		});
		server.start();
		System.out.println("FilterServer listening on http://127.0.0.1:" + server.getAddress().getPort()
				+ "/, keeping images in " + folder);
	}

	/**
	 * The bytes of the first part whose Content-Type is image/*, or null. ISO-8859-1 maps each byte
	 * to one char, so the body can be searched as a string and turned back into the same bytes.
	 */
	private static byte[] imagePart(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (!type.startsWith("multipart/") || at < 0) {
			return null;
		}
		String delimiter = "--" + type.substring(at + 9).replace("\"", "");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(delimiter))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd > 0 && part.substring(0, headersEnd).toLowerCase().contains("content-type: image/")) {
				// The part's data ends with the CRLF that comes before the next delimiter.
				return part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
