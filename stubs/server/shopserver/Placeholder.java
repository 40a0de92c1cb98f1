package shopserver;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the image server (:8080) and the APK download: every image path answers a plain
 * PNG of one solid colour taken from the path (sizes of one picture share it), and the current
 * version's download answers a small file body.
 */
public final class Placeholder {

	private static final Pattern IMAGE = Pattern.compile("(?i)\\.(jpg|jpeg|png|gif)[^/]*$");
	private static final Pattern FIRST_EXT = Pattern.compile("(?i)^.*?\\.(jpg|jpeg|png|gif)");
	private static final Pattern SIZE = Pattern.compile("[_-]\\d+[x_]\\d+");
	private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<String, byte[]>();

	private Placeholder() {
	}

	public static boolean isImage(String path) {
		return IMAGE.matcher(path).find();
	}

	/** A solid 100x100 PNG whose colour comes from the path without its size suffixes. */
	public static byte[] png(String path) {
		String base = SIZE.matcher(path).replaceAll("");
		Matcher m = FIRST_EXT.matcher(base);
		if (m.find()) {
			base = m.group();
		}
		byte[] png = CACHE.get(base);
		if (png == null) {
			// The hash is mixed so that neighbouring names (1001.jpg, 1002.jpg) get far-apart hues.
			float hue = ((base.hashCode() * 0x9E3779B9) >>> 8) / (float) (1 << 24);
			BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor(hue, 0.45f, 0.85f));
			g.fillRect(0, 0, 100, 100);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			png = out.toByteArray();
			CACHE.put(base, png);
		}
		return png;
	}

	/** The body of /download/<file> when file is the current version's, else null. */
	public static byte[] download(Store store, String file) {
		JSONObject version = store.root().getJSONObject("version");
		if (version == null || !file.equals(version.getString("file"))) {
			return null;
		}
		String body = "elrenia shop package " + file + " version_no=" + version.getIntValue("version_no") + "\n";
		return body.getBytes(StandardCharsets.UTF_8);
	}
}
