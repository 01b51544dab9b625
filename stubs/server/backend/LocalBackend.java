// Local stand-in for the app's backend servers: answers every host of stubs/hosts from the files under stubs/server/data.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class LocalBackend {

	private static final String FILES = "http://ezine.magazine-api.example/";
	private static final List<String> sRequests = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer sHttp;
	private static HttpsServer sHttps;
	private static ExecutorService sPool;

	// data, loaded at start; changes live in memory only
	private static File mData;
	private static List<Object> mMags, mNews, mCollections, mBanners, mWallpapers, mUsers, mComments;
	private static Map<String, Object> mApp;
	private static final Map<String, byte[]> mIdfs = new HashMap<String, byte[]>();
	private static final Map<String, byte[]> mZips = new HashMap<String, byte[]>();
	private static final Map<String, Long> mZipReal = new HashMap<String, Long>();
	private static final Map<String, byte[]> mVoices = new HashMap<String, byte[]>();
	private static final Map<String, String> mSessions = new HashMap<String, String>();
	private static final Map<String, Set<String>> mLikes = new HashMap<String, Set<String>>();
	private static final Map<String, Integer> mDownloads = new HashMap<String, Integer>();
	private static final Map<String, List<Object>> mAttention = new HashMap<String, List<Object>>();
	private static final List<String> mFeedback = new ArrayList<String>();
	private static final List<Object> mLogs = new ArrayList<Object>();
	private static int mNextId;
	// file requests to drop partway, as a lost connection does: request text -> bytes sent before it drops
	private static final Map<String, Integer> mDrops = new HashMap<String, Integer>();

	public static synchronized void start() {
		if (sHttp != null) {
			return;
		}
		try {
			load();
			sPool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "local-backend");
				t.setDaemon(true);
				return t;
			});
			sHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			sHttp.createContext("/", LocalBackend::handle);
			sHttp.setExecutor(sPool);
			sHttp.start();
			String tls = System.getProperty("stub.tls");
			if (tls == null || !new File(tls).isFile()) {
				System.err.println("LocalBackend: no keystore in stub.tls, https://www.app.example is not served");
				return;
			}
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(tls)) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			// sets up the JDK's TLS classes now, without the Android host's provider, which the host puts first and under
			// which they fail to start
			java.security.Provider host = java.security.Security.getProvider("Conscrypt");
			java.security.Security.removeProvider("Conscrypt");
			ssl.createSSLEngine();
			if (host != null) {
				java.security.Security.insertProviderAt(host, 1);
			}
			sHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			sHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
			sHttps.createContext("/", LocalBackend::handle);
			sHttps.setExecutor(sPool);
			sHttps.start();
		} catch (Exception e) {
			stop();
			throw new RuntimeException("LocalBackend failed to start", e);
		}
	}

	public static synchronized void stop() {
		if (sHttp != null) {
			sHttp.stop(0);
		}
		if (sHttps != null) {
			sHttps.stop(0);
		}
		if (sPool != null) {
			sPool.shutdownNow();
		}
		sHttp = null;
		sHttps = null;
		sPool = null;
	}

	public static List<String> requests() {
		synchronized (sRequests) {
			return new ArrayList<String>(sRequests);
		}
	}

	public static void clearRequests() {
		sRequests.clear();
	}

	/** For tests: the next ranged file request whose address contains the text announces the rest's length but gets only so many bytes before the connection drops. */
	public static void dropNext(String address, int bytes) {
		synchronized (mDrops) {
			mDrops.put(address, bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		if (System.getProperty("stub.tls") == null) {
			File ks = new File("target/stub-tls.jks");
			if (!ks.isFile()) {
				ks.getParentFile().mkdirs();
				String keytool = System.getProperty("java.home") + "/bin/keytool";
				Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-alias", "stub", "-dname", "CN=www.app.example", "-ext", "SAN=dns:www.app.example", "-keystore", ks.getPath(),
						"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
				if (p.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
			}
			System.setProperty("stub.tls", ks.getPath());
		}
		start();
		System.out.println("LocalBackend listening on 127.0.0.1:80 and :443, data " + mData.getAbsolutePath());
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- data

	private static void load() throws Exception {
		mData = new File(System.getProperty("stub.data", "stubs/server/data"));
		mMags = (List<Object>) read("magazines.json");
		mNews = (List<Object>) read("news.json");
		mCollections = (List<Object>) read("collections.json");
		mBanners = (List<Object>) read("banners.json");
		mWallpapers = (List<Object>) read("wallpapers.json");
		mUsers = (List<Object>) read("users.json");
		mComments = (List<Object>) read("comments.json");
		mApp = (Map<String, Object>) read("app.json");
		mIdfs.clear();
		mZips.clear();
		mZipReal.clear();
		mVoices.clear();
		mSessions.clear();
		mLikes.clear();
		mDownloads.clear();
		mAttention.clear();
		mFeedback.clear();
		mLogs.clear();
		mNextId = 1;
		for (Object c : mComments) {
			mNextId = Math.max(mNextId, (int) num(str(c, "commentId"), 0) + 1);
		}
		for (Object u : mUsers) {
			// Comment ids and user ids are drawn from this one counter, which begins one past the
			// largest of either. With comments up to 40 and users up to 7, it starts at 41.
			mNextId = Math.max(mNextId, (int) num(str(u, "uid"), 0) + 1);
			for (Object id : list(((Map<String, Object>) u).get("likes"))) {
				liked(String.valueOf(id)).add(str(u, "uid"));
			}
		}
		// IDF packs, built from idf/<magId>/ (README, "The IDF pack")
		for (Object m : mMags) {
			File dir = new File(mData, "idf/" + str(m, "magId"));
			if (num(str(m, "isH5"), 0) == 0) {
				if (dir.isDirectory()) {
					mIdfs.put(str(m, "magId"), idfPack(dir));
				} else {
					System.err.println("LocalBackend: no folder " + dir + ", magazine has no download");
				}
			}
		}
		// H5 section zips, built from h5/<magId>/<sectionId>/
		for (Object m : mMags) {
			for (Object c : list(((Map<String, Object>) m).get("magChapter"))) {
				String key = str(m, "magId") + "/" + str(c, "sectionId");
				File dir = new File(mData, "h5/" + key);
				File[] files = dir.listFiles();
				if (files == null) {
					System.err.println("LocalBackend: no folder " + dir + ", section left out");
					continue;
				}
				Arrays.sort(files);
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				long real = 0;
				try (ZipOutputStream z = new ZipOutputStream(bo)) {
					for (File f : files) {
						ZipEntry e = new ZipEntry(f.getName());
						e.setTime(f.lastModified());
						z.putNextEntry(e);
						z.write(Files.readAllBytes(f.toPath()));
						z.closeEntry();
						real += f.length();
					}
				}
				mZips.put(key, bo.toByteArray());
				mZipReal.put(key, real);
			}
		}
	}

	/**
	 * An IDF pack of every file under dir, each under its path in the folder: "IDF\0", float format
	 * version, int N, N entries (md5[16], long start, int length, int type), then the entries' bytes.
	 * Entry 0 is the index.xml made here, naming docProps/docProps.xml, doc/doc.xml and every path's md5.
	 */
	private static byte[] idfPack(File dir) throws Exception {
		List<File> files = new ArrayList<File>();
		collect(dir, files);
		StringBuilder index = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<magazine><props>");
		StringBuilder items = new StringBuilder();
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		Map<String, Integer> types = new HashMap<String, Integer>();
		for (File f : files) {
			String path = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
			byte[] b = Files.readAllBytes(f.toPath());
			String md5 = md5Hex(b);
			if (path.equals("docProps/docProps.xml") || path.equals("doc/doc.xml")) {
				index.append("<").append(path.substring(0, path.indexOf('/'))).append(" index=\"").append(md5)
						.append("\" path=\"").append(path).append("\"/>");
			}
			items.append("<item path=\"").append(path).append("\" index=\"").append(md5).append("\"/>");
			String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
			entries.put(md5, b);
			types.put(md5, ext.equals("xml") ? 0 : ext.matches("png|jpg|jpeg|gif") ? 1 : ext.equals("mp3") ? 2 : ext.equals("mp4") ? 3 : 4);
		}
		byte[] idx = index.append("</props>").append(items).append("</magazine>").toString().getBytes(StandardCharsets.UTF_8);
		Map<String, byte[]> all = new LinkedHashMap<String, byte[]>();
		all.put(md5Hex(idx), idx);
		types.put(md5Hex(idx), 0);
		all.putAll(entries);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bo);
		out.write(new byte[] { 'I', 'D', 'F', 0 });
		out.writeFloat(1.0f);
		out.writeInt(all.size());
		// The header is 12 bytes (4 magic, 4 float, 4 count) and each table entry is 32 bytes (16
		// md5, 8 start, 4 length, 4 type). With 3 entries, the index.xml bytes begin at 12 + 96 =
		// 108, and each later start adds the previous entry's length.
		long start = 12 + 32L * all.size();
		for (Map.Entry<String, byte[]> e : all.entrySet()) {
			for (int i = 0; i < 32; i += 2) {
				out.write(Integer.parseInt(e.getKey().substring(i, i + 2), 16));
			}
			out.writeLong(start);
			out.writeInt(e.getValue().length);
			out.writeInt(types.get(e.getKey()));
			start += e.getValue().length;
		}
		for (byte[] b : all.values()) {
			out.write(b);
		}
		return bo.toByteArray();
	}

	private static void collect(File dir, List<File> files) {
		File[] list = dir.listFiles();
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				collect(f, files);
			} else {
				files.add(f);
			}
		}
	}

	private static Object read(String name) throws IOException {
		return new Json(new String(Files.readAllBytes(new File(mData, name).toPath()), StandardCharsets.UTF_8)).value();
	}

	private static Set<String> liked(String id) {
		Set<String> s = mLikes.get(id);
		if (s == null) {
			s = new HashSet<String>();
			mLikes.put(id, s);
		}
		return s;
	}

	// ---------------------------------------------------------------- transport

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = form(query);
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			String text;
			if (type != null && type.startsWith("multipart/")) {
				parts = multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
				text = parts.containsKey("parameters") ? new String(parts.get("parameters"), StandardCharsets.UTF_8) : "";
				p.put("parameters", text);
			} else {
				Charset cs = type != null && type.contains("charset=")
						? Charset.forName(type.replaceFirst(".*charset=\"?([^\";]+)\"?.*", "$1")) : StandardCharsets.UTF_8;
				text = new String(body, cs);
				if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
					p.putAll(form(text));
					text = decode(text);
				}
			}
			sRequests.add(ex.getRequestMethod() + " " + host + " " + path + (query != null ? "?" + query : "") + " " + text);
			Object reply;
			// route runs under the class lock, so the in-memory lists and maps are changed by one
			// request at a time. mDrops has its own lock because sendBytes runs outside this one.
			synchronized (LocalBackend.class) {
				reply = route(path, p, parts, text);
			}
			if (reply instanceof byte[]) {
				sendBytes(ex, (byte[]) reply, path);
			} else if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes());
			} else {
				send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Dropped e) {
			throw e; // the server then closes the connection
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static class Dropped extends IOException {
	}

	// Whole body, or the tail from "Range: bytes=N-" with 206.
	private static void sendBytes(HttpExchange ex, byte[] b, String path) throws IOException {
		Integer drop = null;
		synchronized (mDrops) {
			for (String address : new ArrayList<String>(mDrops.keySet())) {
				if (ex.getRequestURI().toString().contains(address)) {
					drop = mDrops.remove(address);
				}
			}
		}
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : ext.equals("html") ? "text/html; charset=utf-8"
				: ext.equals("zip") ? "application/zip" : ext.equals("amr") ? "audio/amr"
				: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, b);
			return;
		}
		// Only a single start-end range is read, unlike HTTP. A suffix range such as bytes=-500
		// gives an empty start, so it serves bytes 0 to 500 rather than the last 500. A list like
		// bytes=0-1,5-6 fails to parse its end, so it runs to the last byte.
		String[] r = range.substring(6).split("-", -1);
		int from = (int) num(r[0], 0);
		int to = r.length > 1 && !r[1].isEmpty() ? (int) Math.min(num(r[1], b.length - 1), b.length - 1) : b.length - 1;
		if (from >= b.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		// With a drop of 100 for the range 0-999, the headers announce 1000 bytes but only 100 are
		// written. Dropped then leaves handle without a reply, so the client sees the body end
		// short.
		if (drop != null && drop < to + 1 - from) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(206, to + 1 - from);
			ex.getResponseBody().write(b, from, drop);
			ex.getResponseBody().flush();
			throw new Dropped();
		}
		send(ex, 206, type, Arrays.copyOfRange(b, from, to + 1));
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // query values come unencoded
		}
	}

	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			// The + 2 skips the CRLF after the delimiter, and next - 2 below leaves out the CRLF
			// before the following delimiter. A part with no blank line ahead of the next
			// delimiter is skipped.
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- routes

	private static Object route(String path, Map<String, String> p, Map<String, byte[]> parts, String text) throws Exception {
		if (path.startsWith("/ezine/v2/")) {
			return service(path.substring("/ezine/v2/".length()), p, parts);
		}
		if (path.equals("/log.php")) {
			Object records = new Json(text).value();
			if (!(records instanceof List)) {
				throw new IOException("log body is not a JSON array");
			}
			mLogs.addAll((List<Object>) records);
			return map("status", 0, "count", mLogs.size());
		}
		if (path.startsWith("/files/")) {
			return file(new File(mData, "files"), path.substring(7));
		}
		if (path.startsWith("/h5/")) {
			String rest = path.substring(4);
			return rest.endsWith(".zip") ? mZips.get(rest.substring(0, rest.length() - 4)) : file(new File(mData, "h5"), rest);
		}
		if (path.startsWith("/voice/")) {
			return mVoices.get(path.substring(7).replace(".amr", ""));
		}
		if (!path.equals("/index.php")) {
			return null;
		}
		String r = p.containsKey("r") ? p.get("r") : "";
		if (r.startsWith("apiv2/")) {
			return service(r.substring(6), p, parts);
		}
		switch (r.toLowerCase()) {
		case "apizine/checkapk": {
			Map<String, Object> v = (Map<String, Object>) mApp.get("version");
			long code = num(p.get("code"), -1);
			if (code < 0) {
				return map("status", 1, "failInfo", "bad version code");
			}
			Map<String, Object> m = map("status", code < num(str(v, "verCode"), 0) ? 0 : 1);
			m.putAll(v);
			if (code >= num(str(v, "verCode"), 0)) {
				m.put("failInfo", "already the newest version");
			}
			return m;
		}
		case "apizine/feedback": {
			String content = p.get("content");
			if (content == null || content.trim().isEmpty()) {
				return map("success", 1);
			}
			mFeedback.add(content);
			return map("success", 0);
		}
		case "apizine/checkfile": {
			if (p.containsKey("batch")) {
				List<Object> result = new ArrayList<Object>();
				for (Object o : list(new Json(p.get("batch")).value())) {
					result.add(checkFile(str(o, "magazineID"), num(str(o, "startIndex"), -1), num(str(o, "checkLength"), -1), str(o, "md5Value")));
				}
				return map("result", result);
			}
			return checkFile(p.get("magazineID"), num(p.get("startIndex"), -1), num(p.get("checkLength"), -1), p.get("md5Value"));
		}
		case "apizine/downloadcallback": {
			String mid = p.get("mid");
			if (find(mMags, "magId", mid) == null) {
				return map("status", 1, "failInfo", "no such magazine");
			}
			mDownloads.put(mid, mDownloads.getOrDefault(mid, 0) + 1);
			return map("status", 0, "count", mDownloads.get(mid));
		}
		case "apizine/download": {
			Map<String, Object> m = find(mMags, "magId", p.get("id"));
			return m != null && num(str(m, "isH5"), 0) == 0 && "idf".equals(p.get("filetype")) ? mIdfs.get(p.get("id")) : null;
		}
		case "apiemag/maglist":
			return magList(p);
		case "apiemag/newvalidateids": {
			List<Object> ok = new ArrayList<Object>();
			List<Object> bad = new ArrayList<Object>();
			for (String id : String.valueOf(p.get("ids")).replaceAll("[\\[\\]\"\\s]", "").split(",")) {
				if (!id.isEmpty() && !id.equals("null")) {
					(find(mMags, "magId", id) != null ? ok : bad).add(id);
				}
			}
			return map("validated", ok, "inValidated", bad, "count", String.valueOf(ok.size()));
		}
		default:
			return null;
		}
	}

	private static Object file(File dir, String name) throws IOException {
		File f = new File(dir, decode(name));
		return name.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
	}

	private static Map<String, Object> checkFile(String magId, long start, long len, String md5) throws Exception {
		Map<String, Object> m = find(mMags, "magId", magId);
		byte[] idf = mIdfs.get(magId);
		if (m == null || idf == null || num(str(m, "isH5"), 0) != 0) {
			return map("status", 1, "failInfo", "no file for magazine " + magId);
		}
		if (start < 0 || len <= 0 || start + len > idf.length) {
			return map("status", 1, "failInfo", "range out of file");
		}
		// The md5 sent is compared without regard to case, so upper- and lowercase hex both match.
		boolean same = md5Hex(Arrays.copyOfRange(idf, (int) start, (int) (start + len))).equalsIgnoreCase(String.valueOf(md5));
		return map("status", same ? 0 : 1, "failInfo", same ? "" : "md5 mismatch");
	}

	private static String md5Hex(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static Map<String, Object> magList(Map<String, String> p) {
		long last = num(p.get("lastTime"), 0);
		// Values above 1e11 are taken as milliseconds: 1400000000000 becomes 1400000000, while a
		// value in seconds is left as it is.
		last = last > 100000000000L ? last / 1000 : last;
		long first = num(p.get("startTime"), 0);
		String type = p.get("magType");
		List<Map<String, Object>> hit = new ArrayList<Map<String, Object>>();
		for (Object o : mMags) {
			Map<String, Object> m = (Map<String, Object>) o;
			long date = num(str(m, "releaseDate"), 0);
			if ((type == null || type.isEmpty() || type.equals(str(m, "magType"))) && (last <= 0 || date < last) && date >= first) {
				hit.add(m);
			}
		}
		hit.sort((a, b) -> Long.compare(num(str(b, "releaseDate"), 0), num(str(a, "releaseDate"), 0)));
		// Without magCount every hit is returned, and a negative count gives an empty list.
		int count = (int) num(p.get("magCount"), hit.size());
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : hit.subList(0, Math.max(0, Math.min(count, hit.size())))) {
			Map<String, Object> o = new LinkedHashMap<String, Object>(m);
			List<Object> chapters = new ArrayList<Object>();
			long bytes = 0;
			for (Object c : list(m.get("magChapter"))) {
				String key = str(m, "magId") + "/" + str(c, "sectionId");
				if (!mZips.containsKey(key)) {
					continue;
				}
				Map<String, Object> s = new LinkedHashMap<String, Object>((Map<String, Object>) c);
				int zip = mZips.get(key).length;
				s.put("deviceType", num(str(m, "deviceType"), 0));
				s.put("sectionAddress", FILES + "h5/" + key + ".zip");
				s.put("sectionBytes", zip);
				s.put("sectionRealBytes", mZipReal.get(key));
				// Whole kilobytes, rounded up: 1025 bytes give 2.
				s.put("sectionSize", (zip + 1023) / 1024);
				if (!s.containsKey("sectionThumb")) {
					s.put("sectionThumb", FILES + "h5/" + key + "/cover.jpg");
				}
				chapters.add(s);
				bytes += zip;
			}
			boolean h5 = num(str(m, "isH5"), 0) == 1;
			int idf = h5 || !mIdfs.containsKey(str(m, "magId")) ? 0 : mIdfs.get(str(m, "magId")).length;
			bytes = h5 ? bytes : idf;
			o.put("magChapter", chapters);
			o.put("bytes", bytes);
			o.put("idfbytes", idf);
			// Megabytes with two decimals: 1572864 bytes give 1.50.
			o.put("size", String.format("%.2f", bytes / 1048576.0));
			if (!h5) {
				o.put("idfsize", String.format("%.2f", idf / 1048576.0));
			}
			out.add(o);
		}
		return map("data", out);
	}

	// ---------------------------------------------------------------- JSON-envelope services

	private static Object service(String svc, Map<String, String> p, Map<String, byte[]> parts) throws Exception {
		Object parsed = p.containsKey("parameters") ? new Json(p.get("parameters")).value() : null;
		Map<String, Object> req = parsed instanceof Map ? (Map<String, Object>) parsed : new HashMap<String, Object>();
		Map<String, Object> auth = req.get("authInfo") instanceof Map ? (Map<String, Object>) req.get("authInfo") : null;
		String uid = auth == null ? null : mSessions.get(str(auth, "sessionCode"));
		// A session code whose uid differs from the uid sent alongside it counts as no log-in, so
		// user stays null.
		if (uid != null && auth.containsKey("uid") && !uid.equals(str(auth, "uid"))) {
			uid = null;
		}
		Map<String, Object> user = find(mUsers, "uid", uid);
		switch (svc) {
		case "collectionList":
		case "informationList": {
			boolean col = svc.equals("collectionList");
			if ("1".equals(str(req, "isLike")) && user == null) {
				return fail("please log in first");
			}
			List<Map<String, Object>> hit = new ArrayList<Map<String, Object>>();
			String type = str(req, "type");
			for (Object o : col ? mCollections : mNews) {
				Map<String, Object> it = (Map<String, Object>) o;
				if ((type.isEmpty() || type.equals("0") || type.equals(str(it, "type")))
						&& (!"1".equals(str(req, "isLike")) || liked(str(it, col ? "cid" : "fid")).contains(uid))) {
					hit.add(it);
				}
			}
			hit.sort((a, b) -> Long.compare(num(str(b, "time"), 0), num(str(a, "time"), 0)));
			int start = (int) Math.max(0, num(str(req, "start"), 0));
			// end is inclusive and defaults to start + 19, so start 0 gives items 0 to 19. With 5
			// hits, end becomes 4, and a start past the last hit leaves the page empty.
			int end = (int) Math.min(num(str(req, "end"), start + 19), hit.size() - 1);
			List<Object> page = new ArrayList<Object>();
			for (int i = start; i <= end; i++) {
				page.add(item(hit.get(i), col ? "cid" : "fid", uid));
			}
			return ok(map(col ? "collection" : "fragment", page, "count", String.valueOf(hit.size())));
		}
		case "getInfoByID": {
			String id = str(req, "id");
			Map<String, Object> it = find(mNews, "fid", id);
			boolean col = it == null;
			it = col ? find(mCollections, "cid", id) : it;
			if (it == null) {
				return fail("no such content");
			}
			return ok(map("fullcontent", str(it, "fullcontent"), "image", str(it, "image"), "content", str(it, "content"), "id", id,
					"isLike", liked(id).contains(uid) ? "1" : "0", "partnerId", str(it, "partnerId"), "thumb", str(it, "thumb"),
					"title", str(it, col ? "cname" : "ftitle")));
		}
		case "like": {
			String id = str(req, "id");
			boolean col = "collection".equals(str(req, "type"));
			Map<String, Object> it = find(col ? mCollections : mNews, col ? "cid" : "fid", id);
			if (user == null) {
				return fail("please log in first");
			}
			if (it == null) {
				return fail("no such content");
			}
			if (num(str(req, "isLike"), 0) == 1) {
				liked(id).add(uid);
			} else {
				liked(id).remove(uid);
			}
			return ok(map("id", id, "isLike", liked(id).contains(uid) ? "1" : "0", "likeCount", likeCount(it, id)));
		}
		case "getAdBanner":
			return ok(map("list", mBanners));
		case "getWallpaperList":
			return ok(map("wallpaperList", mWallpapers));
		case "FrontCoverContent": {
			Map<String, Object> news = newest(mNews, "time");
			Map<String, Object> col = newest(mCollections, "time");
			Map<String, Object> mag = newest(mMags, "releaseDate");
			Map<String, Object> wall = mWallpapers.isEmpty() ? new HashMap<String, Object>() : (Map<String, Object>) mWallpapers.get(0);
			List<Object> images = list(wall.get("images"));
			List<Object> bg = list(mApp.get("frontCoverImages"));
			return ok(map("newsThumbnail", str(news, "thumb"), "newsHeadline", str(news, "ftitle"),
					"featureThumbnail", str(col, "thumb"), "featureHeadline", str(col, "cname"),
					"magThumbnail", str(mag, "cover"), "magHeadline", str(mag, "title"),
					"wallpaperThumbnail", images.isEmpty() ? "" : str(images.get(0), "thumbImage"), "wallpaperHeadline", str(wall, "journal"),
					"4InchBgImage", map("count", bg.size(), "images", bg)));
		}
		case "passport/login": {
			Map<String, Object> u = find(mUsers, "account", str(req, "account"));
			if (u == null || str(req, "account").isEmpty() || !str(u, "password").equals(str(req, "password"))) {
				return fail("wrong account or password");
			}
			return ok(session(u, false));
		}
		case "passport/associateSinaWeiboLogin":
		case "passport/associateTentcentWeiboLogin": {
			boolean sina = svc.contains("Sina");
			String key = sina ? "sinaUid" : "tencentOpenid";
			String id = str(req, sina ? "uid" : "openid");
			if (id.isEmpty() || str(req, "token").isEmpty()) {
				return fail("weibo authorisation missing");
			}
			Map<String, Object> u = find(mUsers, key, id);
			boolean known = u != null;
			if (!known) {
				String name = sina ? "weibo_" + id : str(req, "name");
				u = map("uid", String.valueOf(mNextId++), "account", "", "password", "", "nickname", name, "avatar", FILES + "files/avatar0.png",
						"mail", "", "phone", "", "authenticatedUser", "0", "sinaUid", "", "tencentOpenid", "", "likes", new ArrayList<Object>());
				mUsers.add(u);
			}
			u.put(key, id);
			Map<String, Object> d = session(u, true);
			d.put("onceLogged", known ? 1 : 0);
			return ok(d);
		}
		case "comment/showComments": {
			List<Map<String, Object>> hit = comments(str(req, "fid"));
			int from = (int) Math.min(Math.max(0, num(str(req, "start"), 0)), hit.size());
			// subList takes an exclusive end, hence the + 1 on the inclusive end. Start 40 with 30
			// comments clamps from to 30 and returns an empty list.
			int to = (int) Math.max(from, Math.min(num(str(req, "end"), from + 19) + 1, hit.size()));
			return ok(map("count", String.valueOf(hit.size()), "list", new ArrayList<Object>(hit.subList(from, to))));
		}
		case "comment/publishComment": {
			String fid = str(req, "fid");
			boolean voice = !"0".equals(str(req, "type"));
			if (user == null) {
				return fail("please log in first");
			}
			if (find(mNews, "fid", fid) == null && find(mCollections, "cid", fid) == null) {
				return fail("no such content");
			}
			if (voice ? !parts.containsKey("voice") : str(req, "content").trim().isEmpty()) {
				return fail(voice ? "voice file missing" : "empty comment");
			}
			String id = String.valueOf(mNextId++);
			if (voice) {
				mVoices.put(id, parts.get("voice"));
			}
			Map<String, Object> c = map("commentId", id, "fid", fid, "uid", uid, "cuid", uid, "name", str(user, "nickname"),
					"avatar", str(user, "avatar"), "time", String.valueOf(System.currentTimeMillis() / 1000), "type", voice ? str(req, "type") : "0",
					"content", str(req, "content"), "voice", voice ? FILES + "voice/" + id + ".amr" : "", "audioTime", str(req, "audioTime"),
					"partnerId", str(req, "partnerId"));
			mComments.add(c);
			return ok(c);
		}
		case "comment/deleteComment": {
			Map<String, Object> c = find(mComments, "commentId", str(req, "commentID"));
			if (user == null) {
				return fail("please log in first");
			}
			if (c == null || (!str(req, "fid").isEmpty() && !str(req, "fid").equals(str(c, "fid")))) {
				return fail("no such comment");
			}
			if (!uid.equals(str(c, "uid"))) {
				return fail("only your own comments can be deleted");
			}
			mComments.remove(c);
			mVoices.remove(str(c, "commentId"));
			return ok(map("commentId", str(c, "commentId")));
		}
		case "comment/getCommentCount":
			return ok(map("count", comments(str(req, "id")).size()));
		case "setting/attentionOfficialAccount": {
			Map<String, Object> other = req.get("otherAccountInfo") instanceof Map ? (Map<String, Object>) req.get("otherAccountInfo") : map();
			long expire = num(str(other, "expire"), 0);
			expire = expire > 100000000000L ? expire / 1000 : expire;
			// a lifetime in seconds (the expires_in that a Sina log-in keeps) counts from now
			expire = expire > 0 && expire < 1000000000L ? System.currentTimeMillis() / 1000 + expire : expire;
			if (str(other, "token").isEmpty() || expire < System.currentTimeMillis() / 1000) {
				return map("status", "2", "message", "weibo authorisation expired");
			}
			List<Object> ids = list(req.get("officialAccountIds"));
			List<Object> known = list(mApp.get("officialAccountIds"));
			// the Sina token names who follows; the app's uid, when logged in, must be a known user
			boolean valid = (str(req, "uid").isEmpty() || find(mUsers, "uid", str(req, "uid")) != null) && !ids.isEmpty();
			for (Object id : ids) {
				valid &= known.contains(id);
			}
			if (!valid) {
				return map("status", "1", "message", "cannot follow these accounts");
			}
			mAttention.put(str(req, "uid").isEmpty() ? str(other, "openid") : str(req, "uid"), ids);
			return map("status", "0", "message", "");
		}
		default:
			return fail("unknown service " + svc);
		}
	}

	private static Map<String, Object> session(Map<String, Object> u, boolean weibo) {
		String code = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(code, str(u, "uid"));
		Map<String, Object> d = map("uid", str(u, "uid"), "sessionCode", code, "nickname", str(u, "nickname"),
				"authenticatedUser", str(u, "authenticatedUser"), "newMessagesCount", "0", "avatar", str(u, "avatar"),
				"status", map("sinaWeibo", str(u, "sinaUid").isEmpty() ? "0" : "1", "tencentWeibo", str(u, "tencentOpenid").isEmpty() ? "0" : "1"));
		if (weibo) {
			d.put("gender", 0);
			d.put("location", "");
		} else {
			d.put("mail", str(u, "mail"));
			d.put("phone", str(u, "phone"));
		}
		return d;
	}

	private static Map<String, Object> item(Map<String, Object> it, String idKey, String uid) {
		String id = str(it, idKey);
		Map<String, Object> o = new LinkedHashMap<String, Object>(it);
		o.put("isLike", liked(id).contains(uid) ? "1" : "0");
		o.put("likeCount", likeCount(it, id));
		o.put("commentCount", String.valueOf(comments(id).size()));
		return o;
	}

	private static String likeCount(Map<String, Object> it, String id) {
		return String.valueOf(num(str(it, "likeCount"), 0) + liked(id).size());
	}

	// Comments of one item, newest first.
	private static List<Map<String, Object>> comments(String fid) {
		List<Map<String, Object>> hit = new ArrayList<Map<String, Object>>();
		for (Object c : mComments) {
			if (str(c, "fid").equals(fid)) {
				hit.add((Map<String, Object>) c);
			}
		}
		hit.sort((a, b) -> num(str(b, "time"), 0) != num(str(a, "time"), 0) ? Long.compare(num(str(b, "time"), 0), num(str(a, "time"), 0))
				: Long.compare(num(str(b, "commentId"), 0), num(str(a, "commentId"), 0)));
		return hit;
	}

	private static Map<String, Object> newest(List<Object> items, String key) {
		Map<String, Object> best = new HashMap<String, Object>();
		for (Object o : items) {
			if (best.isEmpty() || num(str(o, key), 0) > num(str(best, key), 0)) {
				best = (Map<String, Object>) o;
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> ok(Object data) {
		return map("status", 0, "message", "", "data", data);
	}

	private static Map<String, Object> fail(String message) {
		return map("status", 1, "message", message);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> find(List<Object> items, String key, String value) {
		for (Object o : items) {
			if (value != null && value.equals(str(o, key))) {
				return (Map<String, Object>) o;
			}
		}
		return null;
	}

	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	private static String str(Object m, String key) {
		Object v = m instanceof Map ? ((Map<String, Object>) m).get(key) : null;
		return v == null ? "" : String.valueOf(v);
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// Tiny JSON reader (objects as LinkedHashMap, arrays as ArrayList, integers as Long) and writer.
	static class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				for (skip(); s.charAt(i) != '}'; skip()) {
					String k = (String) value();
					skip();
					i++; // ':'
					m.put(k, value());
					skip();
					if (s.charAt(i) == ',') {
						i++;
					}
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				for (skip(); s.charAt(i) != ']'; skip()) {
					l.add(value());
					skip();
					if (s.charAt(i) == ',') {
						i++;
					}
				}
				i++;
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char x = s.charAt(i);
					if (x == '\\') {
						x = s.charAt(++i);
						if (x == 'u') {
							x = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else {
							x = x == 'n' ? '\n' : x == 't' ? '\t' : x == 'r' ? '\r' : x == 'b' ? '\b' : x == 'f' ? '\f' : x;
						}
					}
					b.append(x);
				}
				i++;
				return b.toString();
			}
			int st = i;
			while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String w = s.substring(st, i);
			if (w.equals("true") || w.equals("false")) {
				return Boolean.valueOf(w);
			}
			if (w.equals("null")) {
				return null;
			}
			// Anything that is not a plain integer, such as 1.5 or 1e3, is read as a Double.
			return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(b, o);
			return b.toString();
		}

		private static void write(StringBuilder b, Object o) {
			if (o == null || o instanceof Number || o instanceof Boolean) {
				b.append(o);
			} else if (o instanceof Map) {
				b.append('{');
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					if (b.charAt(b.length() - 1) != '{') {
						b.append(',');
					}
					write(b, e.getKey());
					b.append(':');
					write(b, e.getValue());
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				for (Object x : (List<Object>) o) {
					if (b.charAt(b.length() - 1) != '[') {
						b.append(',');
					}
					write(b, x);
				}
				b.append(']');
			} else {
				b.append('"');
				for (char c : o.toString().toCharArray()) {
					if (c == '"' || c == '\\') {
						b.append('\\').append(c);
					} else if (c < 0x20) {
						b.append(String.format("\\u%04x", (int) c));
					} else {
						b.append(c);
					}
				}
				b.append('"');
			}
		}
	}
}
