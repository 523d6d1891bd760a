// Stand-in for the photo service that Cloud8Connector talks to, which can't be had here. It keeps
// uploaded photos in memory with their location, time and phone. Run it by itself with
// `java stubs/photoservice/PhotoService.java [port]` (8087 by default, as in service_local).
//   POST /SendPhoto?lat=&lon=&phone=   body: the JPEG; answers the new photo's id
//   GET  /GetPhoto?lat=&lon=           the newest public photo sent within NEAR_METERS in the
//                                      last RECENT_MILLIS, or 404 when there is none
//   POST /SetAllUserImagesAsPrivate?phone=   marks every photo of that phone private
package photoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoService {
	static final double NEAR_METERS = 1000;
	static final long RECENT_MILLIS = 5 * 60 * 1000;

	static class Photo {
		int id;
		double lat, lon;
		long time;
		String phone;
		byte[] jpeg;
		boolean isPrivate;
	}

	private final List<Photo> photos = new ArrayList<Photo>();

	public static HttpServer start(int port) throws IOException {
		PhotoService service = new PhotoService();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", service::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
		System.out.println("photo service stand-in listening on localhost");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String call = ex.getRequestURI().getPath();
		try {
			if (call.equals("/SendPhoto")) {
				Photo p = new Photo();
				p.id = photos.size() + 1;
				p.lat = Double.parseDouble(q.get("lat"));
				p.lon = Double.parseDouble(q.get("lon"));
				p.time = System.currentTimeMillis();
				p.phone = q.get("phone");
				p.jpeg = ex.getRequestBody().readAllBytes();
				photos.add(p);
				answer(ex, 200, String.valueOf(p.id).getBytes());
			} else if (call.equals("/GetPhoto")) {
				Photo found = null;
				double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
				for (Photo p : photos) {
					if (!p.isPrivate && System.currentTimeMillis() - p.time <= RECENT_MILLIS
							&& meters(lat, lon, p.lat, p.lon) <= NEAR_METERS) found = p;
				}
				if (found == null) answer(ex, 404, new byte[0]);
				else answer(ex, 200, found.jpeg);
			} else if (call.equals("/SetAllUserImagesAsPrivate")) {
				for (Photo p : photos) if (p.phone.equals(q.get("phone"))) p.isPrivate = true;
				answer(ex, 200, new byte[0]);
			} else answer(ex, 404, new byte[0]);
		} catch (RuntimeException e) {
			answer(ex, 400, String.valueOf(e).getBytes());
		}
	}

	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], java.nio.charset.StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	/** Great-circle distance in meters between two points given in degrees. */
	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
