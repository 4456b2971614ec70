/* Stands in for the news service: lists, articles, picture sets, hot topics, ads, images, the apk, feedback. */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class NewsStub {
	static final String IMG = "http://img1.example/", AD = "http://appservice.example/ad/";
	static final Object[][] CHANNELS = { { 0, "头条" }, { 1, "时装" }, { 2, "美容" }, { 9, "享受" }, { 34, "汽车" },
			{ 47, "情感" }, { 48, "奢华" }, { 49, "玩乐" }, { 50, "数码" }, { 51, "收藏" }, { 52, "型男" } };
	static final String[] WORDS = { "春季新品发布", "城市漫步指南", "设计师访谈", "周末去哪儿", "年度盘点", "潮流趋势", "匠心工艺", "旅行手记",
			"达人推荐", "幕后故事", "入门必读" };
	static final String[] TOPICS = { "春夏时装周", "护肤新品季", "名表鉴赏", "新车试驾", "海岛度假", "手机横评", "奢华酒店", "收藏拍卖",
			"型男穿搭", "健康生活" };
	static final String[][] ADS = { { "start", "1" }, { "article", "1" }, { "chaoxun_index", "1" }, { "chaoxun_other", "0" },
			{ "meitu_index", "1" }, { "meitu_other", "0" }, { "redian_index", "1" }, { "redian_content", "0" } };
	static final int ROWS = 8, SETS = 6, SET_PAGES = 2, TOPIC_PAGES = 2, TOPIC_ROWS = 5;
	static final List<Map<String, Object>> feedback = new ArrayList<>();
	static int verCode;
	static byte[] apk;

	public static void register(Map<String, HttpHandler> http, Map<String, HttpHandler> https) throws Exception {
		String manifest = Files.readString(new File("src/main/AndroidManifest.xml").toPath());
		Matcher v = Pattern.compile("versionCode=\"(\\d+)\"").matcher(manifest);
		verCode = (v.find() ? Integer.parseInt(v.group(1)) : 1) + 1;
		apk = makeApk();
		for (String h : new String[] { "appservice.example", "appservice.newsportal.example", "appservice.news.example",
				"appservice.newsapp.example", "news.example" })
			http.put(h, NewsStub::news);
		http.put("img1.example", ex -> {
			String p = ex.getRequestURI().getPath();
			boolean png = p.endsWith(".png");
			Server.send(ex, 200, png ? "image/png" : "image/jpeg", image(p, png));
		});
		http.put("downloads.example", ex -> {
			if (apk == null || !ex.getRequestURI().getPath().matches("/download/[\\w.]+\\.apk")) {
				Server.send(ex, 404, "text/plain", "not found");
				return;
			}
			String r = ex.getRequestHeaders().getFirst("Range");
			int from = r != null && r.matches("bytes=\\d+-") ? Math.min(apk.length, Integer.parseInt(r.replaceAll("\\D", ""))) : 0;
			if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
			byte[] b = java.util.Arrays.copyOfRange(apk, from, apk.length);
			Server.send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", b);
		});
		https.put("plus.newsapp.example", NewsStub::feedback);
	}

	/** A small apk (package of the app, a higher versionCode) made with aapt; its 1 KB asset keeps the app's chunked download short. */
	static byte[] makeApk() throws Exception {
		File dir = new File("target/stub/apk"), f = new File("target/stub/app.apk");
		new File(dir, "assets").mkdirs();
		Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"com.velmerix.news\"><uses-sdk android:minSdkVersion=\"8\"/><application android:label=\"news\"/></manifest>");
		Files.writeString(new File(dir, "assets/notes.txt").toPath(), ("version " + verCode + "\n").repeat(120));
		Process p = new ProcessBuilder("aapt", "package", "-f", "-0", "txt", "-M", dir + "/AndroidManifest.xml", "-A", dir + "/assets",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", f.getPath(), "--version-code", "" + verCode,
				"--version-name", verCode + ".0").inheritIO().start();
		return p.waitFor() == 0 ? Files.readAllBytes(f.toPath()) : null;
	}

	static void news(HttpExchange ex) throws IOException {
		String p = ex.getRequestURI().getPath(), body = null;
		Matcher m;
		if (p.equals("/version/android/version.json"))
			body = js(map("verCode", verCode, "verName", verCode + ".0", "appUrl", "http://downloads.example/download/android_v" + verCode
					+ ".0.apk", "appDesc", "<p>新版本 " + verCode + ".0：</p><p>1. 频道排序更顺手</p><p>2. 图集浏览更流畅</p>", "filmslide", "1"));
		else if (p.equals("/channel.json")) {
			List<Object> l = new ArrayList<>();
			for (Object[] c : CHANNELS) l.add(map("cid", c[0], "name", c[1]));
			body = js(l);
		} else if ((m = match("/chaoxun/(\\d+)/list_(\\d+)\\.json", p)) != null)
			body = newsList(num(m, 1), num(m, 2));
		else if ((m = match("/chaoxun/(\\d+)/content/(\\d+)\\.json", p)) != null && isArticle(num(m, 1), num(m, 2)))
			body = js(article(num(m, 1), num(m, 2)));
		else if ((m = match("/a/(\\d+)\\.html", p)) != null && isArticle(num(m, 1) / 1000, num(m, 1))) {
			Map<String, Object> a = article(num(m, 1) / 1000, num(m, 1));
			body = "<html><body><h1>" + a.get("title") + "</h1><p>" + String.join("</p><p>", (List<String>) a.get("content")) + "</p></body></html>";
		} else if (p.equals("/yuetu/index.json"))
			body = js(map("data", List.of(set(1, setId(1, 0, 0)), set(2, setId(2, 0, 0)), set(9, setId(9, 0, 0)))));
		else if ((m = match("/yuetu/(\\d+)/list_(\\d+)\\.json", p)) != null && channel(num(m, 1)) != null && num(m, 2) < SET_PAGES) {
			List<Object> l = new ArrayList<>();
			for (int i = 0; i < SETS; i++) l.add(set(num(m, 1), setId(num(m, 1), num(m, 2), i)));
			body = js(map("nextPage", num(m, 2) + 1 < SET_PAGES ? "1" : "0", "data", l));
		} else if ((m = match("/(yuetu|redian)/(\\d+)/content/(\\d+)\\.json", p)) != null && isSet(m.group(1), num(m, 2), num(m, 3)))
			body = js(setContent(m.group(1), num(m, 2), num(m, 3)));
		else if ((m = match("/redian/list_(\\d+)\\.json", p)) != null && num(m, 1) < TOPIC_PAGES) {
			List<Object> l = new ArrayList<>();
			for (int i = 0; i < TOPIC_ROWS; i++) {
				int tid = 11 + num(m, 1) * TOPIC_ROWS + i;
				l.add(map("id", "" + tid, "name", TOPICS[tid - 11], "cover", IMG + "h/" + tid + ".jpg", "create", date(tid),
						"desc", TOPICS[tid - 11] + "：本期精选 4 组图集"));
			}
			body = js(map("nextPage", num(m, 1) + 1 < TOPIC_PAGES ? "1" : "0", "data", l));
		} else if ((m = match("/redian/(\\d+)/list_0\\.json", p)) != null && isTopic(num(m, 1))) {
			List<Object> l = new ArrayList<>();
			for (int j = 1; j <= 4; j++) l.add(topicRow(num(m, 1), num(m, 1) * 100 + j));
			body = js(map("nextPage", "0", "data", l));
		} else if (p.equals("/ad/ad.json")) {
			Map<String, Object> s = new LinkedHashMap<>();
			for (String[] a : ADS) {
				String[] k = (a[0] + "_").split("_");
				Map<String, Object> slot = map("url", AD + a[0] + ".html", "isShow", "1", "imageWidth", "480", "imageHeight",
						a[0].equals("start") ? "800" : "80", "isOpenURL", a[1]);
				if (k.length == 1) s.put(k[0], slot);
				else ((Map<String, Object>) s.computeIfAbsent(k[0], x -> new LinkedHashMap<>())).put(k[1].equals("content") ? "contentList" : k[1], slot);
			}
			body = js(s);
		} else if ((m = match("/ad/(\\w+?)(/more)?\\.html", p)) != null && adSlot(m.group(1))) {
			String a = m.group(1);
			Server.send(ex, 200, "text/html", m.group(2) == null
					? "<html><body style='margin:0'><a href='" + AD + a + "/more.html'><img src='" + IMG + "ad/" + a + ".png' width='100%'/>广告 "
							+ a + "</a></body></html>"
					: "<html><body><h1>" + a + " 活动详情</h1><p>本页由广告 " + a + " 打开。</p></body></html>");
			return;
		}
		if (body == null) Server.send(ex, 404, "text/plain", "not found");
		else Server.send(ex, 200, "application/json", body);
	}

	static String newsList(int cid, int n) {
		if (channel(cid) == null || n >= pages(cid)) return null;
		List<Object> data = new ArrayList<>(), focus = new ArrayList<>();
		for (int i = 1; i <= ROWS; i++) {
			int aid = cid * 1000 + n * 100 + i;
			data.add(map("aid", aid, "title", title(cid, aid), "tip", "&nbsp;&nbsp;" + WORDS[aid % WORDS.length] + "：" + channel(cid)
					+ "频道为你精选的第 " + i + " 篇。", "created", date(aid), "cover", IMG + "c/" + aid + ".jpg"));
		}
		for (int k = 1; n == 0 && k <= 3; k++) {
			int aid = cid * 1000 + 900 + k;
			focus.add(map("aid", aid, "title", title(cid, aid), "focus", IMG + "f/" + aid + ".jpg", "cover", IMG + "c/" + aid + ".jpg"));
		}
		return js(map("nextPage", n + 1 < pages(cid) ? "1" : "0", "focus", focus, "data", data));
	}

	static Map<String, Object> article(int cid, int aid) {
		List<String> content = new ArrayList<>(), images = new ArrayList<>();
		for (int i = 1; i <= 2 + aid % 3; i++)
			content.add("（" + i + "）" + title(cid, aid) + "：" + WORDS[(aid + i) % WORDS.length] + "，" + channel(cid) + "编辑部整理，"
					+ "这一段讲的是第 " + i + " 个要点。");
		for (int i = 1; i <= 1 + aid % 3; i++) images.add(IMG + "a/" + aid + "_" + i + ".jpg");
		return map("aid", "" + aid, "title", title(cid, aid), "source", channel(cid) + "编辑部", "created", date(aid),
				"url", "http://news.example/a/" + aid + ".html", "content", content, "image", List.of(images));
	}

	static Map<String, Object> set(int cid, int aid) {
		return map("aid", "" + aid, "title", channel(cid) + "图集·" + WORDS[aid % WORDS.length], "tip", (3 + aid % 4) + " 张图片，"
				+ channel(cid) + "频道", "cover", IMG + "c/" + aid + ".jpg", "focus", IMG + "f/" + aid + ".jpg");
	}

	static Map<String, Object> topicRow(int tid, int aid) {
		return map("aid", "" + aid, "cid", "" + tid, "title", TOPICS[tid - 11] + "·" + WORDS[aid % WORDS.length], "tip",
				(3 + aid % 4) + " 张图片", "created", date(aid), "cover", IMG + "c/" + aid + ".jpg");
	}

	static Map<String, Object> setContent(String type, int cid, int aid) {
		String title = (String) (type.equals("yuetu") ? set(cid, aid) : topicRow(cid, aid)).get("title");
		List<Object> l = new ArrayList<>();
		for (int k = 1; k <= 3 + aid % 4; k++)
			l.add(map("image", IMG + "p/" + aid + "_" + k + ".jpg", "alt", title + "（" + k + "）：" + WORDS[(aid + k) % WORDS.length]));
		return map("title", title, "content", l);
	}

	static int pages(int cid) {
		return 2 + cid % 2;
	}

	static int setId(int cid, int page, int i) {
		return 100000 + cid * 100 + page * 10 + i + 1;
	}

	static boolean isArticle(int cid, int aid) {
		int r = aid % 1000;
		return channel(cid) != null && aid / 1000 == cid && (r > 900 ? r <= 903 : r / 100 < pages(cid) && r % 100 >= 1 && r % 100 <= ROWS);
	}

	static boolean isSet(String type, int cid, int aid) {
		int r = aid - 100000 - cid * 100;
		return type.equals("yuetu") ? channel(cid) != null && r > 0 && r / 10 < SET_PAGES && r % 10 >= 1 && r % 10 <= SETS
				: isTopic(cid) && aid / 100 == cid && aid % 100 >= 1 && aid % 100 <= 4;
	}

	static boolean isTopic(int tid) {
		return tid >= 11 && tid < 11 + TOPICS.length;
	}

	static boolean adSlot(String a) {
		for (String[] s : ADS) if (s[0].equals(a)) return true;
		return false;
	}

	static String channel(int cid) {
		for (Object[] c : CHANNELS) if (c[0].equals(cid)) return (String) c[1];
		return null;
	}

	static String title(int cid, int aid) {
		return channel(cid) + "｜" + WORDS[aid * 7 % WORDS.length] + " No." + aid % 1000;
	}

	static String date(int id) {
		return String.format("2012-05-%02d %02d:%02d", 28 - id % 27, 8 + id % 12, id * 13 % 60);
	}

	/** An image drawn from the path: its colours, stripes and circles follow the path's hash. */
	static byte[] image(String path, boolean png) throws IOException {
		int w = path.contains("/c/") ? 200 : path.contains("/ad/") ? 480 : 320, h = path.contains("/ad/") ? 80 : path.contains("/p/") ? 400 : path.contains("/c/") ? 150 : 240;
		Random r = new Random(path.hashCode());
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color a = Color.getHSBColor(r.nextFloat(), 0.6f, 0.9f), b = Color.getHSBColor(r.nextFloat(), 0.7f, 0.5f);
		g.setPaint(new GradientPaint(0, 0, a, w, h, b));
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < 6; i++) {
			g.setColor(Color.getHSBColor(r.nextFloat(), 0.5f, 1f));
			int d = 10 + r.nextInt(h / 2);
			g.fillOval(r.nextInt(w), r.nextInt(h), d, d);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, png ? "png" : "jpg", out);
		return out.toByteArray();
	}

	/** The feedback form: a POST is checked and kept ("1" sent, "2" refused); a GET lists what was kept. */
	static void feedback(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/app/index.php")) {
			Server.send(ex, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> f = Server.params(ex);
		synchronized (feedback) {
			if (ex.getRequestMethod().equals("GET")) {
				Server.send(ex, 200, "application/json", js(feedback));
				return;
			}
			String content = f.getOrDefault("content", "").trim(), email = f.getOrDefault("email", "");
			boolean ok = !content.isEmpty() && content.length() <= 1000 && (email.isEmpty() || email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
			if (ok) {
				Map<String, Object> kept = new LinkedHashMap<>(f);
				kept.put("received", new java.util.Date().toString());
				feedback.add(kept);
			}
			Server.send(ex, 200, "text/plain", ok ? "1" : "2");
		}
	}

	static Matcher match(String re, String s) {
		Matcher m = Pattern.compile(re).matcher(s);
		return m.matches() ? m : null;
	}

	static int num(Matcher m, int g) {
		return Integer.parseInt(m.group(g));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** JSON text of maps, collections, numbers and strings. */
	static String js(Object o) {
		if (o instanceof Number) return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(js(e.getKey())).append(':').append(js(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(js(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char c : String.valueOf(o).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}
}
