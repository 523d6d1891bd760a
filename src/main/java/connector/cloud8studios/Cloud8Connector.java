/*
 * Wraps three HTTP calls to the photo service. Each public method builds its connection through
 * Open and then reads either the body, through Read, or the status alone. Open's query holds the
 * latitude, the longitude and the URL-encoded Android id. Any exception is printed and turned into
 * that method's failure value, so Open needs LocationService.myLoc and home.homeContext to be set
 * first.
 */
package connector.cloud8studios;

import android.location.Location;
import android.provider.Settings;

import dalsalio.cloud8studios.R;
import dalsalio.cloud8studios.home;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the photo service at the base address in the string resource service_local. Each call
 * sends the phone's location (LocationService.myLoc) and its Android id. Any failure gives -1,
 * null or false.
 */
public class Cloud8Connector {
	
	/** Uploads a JPEG photo. Returns the new photo's id, or -1 on failure. */
	public int SendPhoto(byte[] photo) {
		try {
			HttpURLConnection conn = Open("SendPhoto");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(photo);
			os.close();
			// The id comes back as text, and trim drops surrounding whitespace such as a trailing
			// newline so parseInt does not throw on it. A body that is not a number still throws,
			// and that gives the -1 below.
			return Integer.parseInt(new String(Read(conn), "UTF-8").trim());
		} catch (Exception e) { e.printStackTrace(); }
		return -1;
	} // End SendPhoto
	
	/** Returns the newest photo sent near the phone in the past few minutes, or null if none. */
	public byte[] GetPhoto() {
		try {
			// No request method is set, so this is a GET. A no-photo status makes Read throw, and
			// that is how null is returned.
			return Read(Open("GetPhoto"));
		} catch (Exception e) { e.printStackTrace(); }
		return null;
	} // End GetPhoto
	
	/** Marks every photo sent from this phone private. Returns false on failure. */
	public boolean SetAllUserImagesAsPrivate() {
		try {
			HttpURLConnection conn = Open("SetAllUserImagesAsPrivate");
			conn.setRequestMethod("POST");
			// Only the status is looked at and the body is never read. Any other 2xx status counts
			// as failure.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	} // End SetAllUserImagesAsPrivate
	
	private HttpURLConnection Open(String call) throws Exception {
		// A null myLoc throws here, before any request is made, and each caller turns that into
		// its failure value.
		Location loc = LocationService.myLoc;
		String phone = Settings.Secure.getString(home.homeContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// String.valueOf keeps a null id from reaching encode, which would throw, and sends the
		// text "null" instead.
		String query = "?lat=" + loc.getLatitude() + "&lon=" + loc.getLongitude()
				+ "&phone=" + URLEncoder.encode(String.valueOf(phone), "UTF-8");
		URL url = new URL(home.homeContext.getString(R.string.service_local) + call + query);
		return (HttpURLConnection)url.openConnection();
	}
	
	/** Reads the whole answer; a status other than 2xx throws. */
	private byte[] Read(HttpURLConnection conn) throws Exception {
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int bytesRead;
		while ((bytesRead = is.read(b)) != -1) bos.write(b,0,bytesRead);
		is.close();
		return bos.toByteArray();
	}
} // End Cloud8Connector
