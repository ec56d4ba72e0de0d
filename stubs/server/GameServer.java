// Stand-in for the game's server (not the game's own code): a small local server doing the real work of
// each operation the client calls, over the transport the client speaks (app/ui/HttpRequestWorker,
// NetworkClient, FileDownloader). Every request is an HTTP POST to the base URL whose body is one tag byte
// (0 = plain UTF-8 JSON; encrypted bodies, tag 2, are not accepted) and a JSON object with "act"
// (app.ui.ActionCode) and the common fields; every reply is HTTP 200, tag byte 0 and a JSON object that
// always carries "result" (app.ui.ResultCode / app.ui.StateCodes) and "msg". GET /files/<name> serves the
// resource zips of the data directory with Range support. The multiplayer relay is server.Relay.
//
// Start: java -cp <game classes + gson> server.GameServer [port] [dataDir] [filesRoot] [relayPort]
// or the system properties server.port (8686), server.data (server-data), server.files (assets),
// server.relayPort (8687). Optional files in the data directory: announcement.txt (shown before the game
// starts), full_assets.zip and lang_assets.zip (offered as resource updates).
//
// survive_mode_open and drive_mode_open (the login's game_data) list the difficulties open to the account:
// easy (1) always; survive's hard (2) once the account has a survive phase saved on easy; drive's hard
// always, since the game tells the server nothing about an easy race (it offers the upload after a hard
// race only).
package server;

import app.ui.ActionCode;
import app.ui.ResultCode;
import app.ui.StateCodes;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {
	/** Longest nickname accepted (chosen; the client sets no limit). */
	static final int MAX_NAME_LENGTH = 16;
	/** Entries in a ranking reply. */
	static final int RANKING_SIZE = 100;
	/**
	 * Entries in the replies whose boards do not scroll: the survive ranking (RankingMapScreen) and the
	 * in-battle maze and kill rankings (GameScreen2.drawPlayerRanking/drawKillRanking) have room for ten
	 * rows 22 px apart.
	 */
	static final int BOARD_SIZE = 10;
	/** The survive record's survive_id (PathTables.mode, DifficultyMenu) of hard mode, the only one ranked. */
	static final int SURVIVE_HARD = 2;
	/** The survive record's survive_id of easy mode. */
	static final int SURVIVE_EASY = 1;

	private final Store store;
	private final File filesRoot;
	private final Relay relay;
	private HttpServer http;
	private ExecutorService executor;
	private int relayPort;

	public GameServer(File dataDir, File filesRoot) throws IOException {
		this.store = new Store(dataDir);
		this.filesRoot = filesRoot;
		this.relay = new Relay(store);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(arg(args, 0, "server.port", "8686"));
		File data = new File(arg(args, 1, "server.data", "server-data"));
		File files = new File(arg(args, 2, "server.files", "assets"));
		int relayPort = Integer.parseInt(arg(args, 3, "server.relayPort", "8687"));
		GameServer server = new GameServer(data, files);
		server.start(port, relayPort);
		System.out.println("Game server stand-in: http://127.0.0.1:" + server.getPort() + "/ (relay TCP port "
				+ server.getRelayPort() + "), data " + data.getAbsolutePath() + ", files " + files.getAbsolutePath());
	}

	private static String arg(String[] args, int index, String property, String def) {
		return args.length > index ? args[index] : System.getProperty(property, def);
	}

	/** Starts the HTTP server and the relay; port 0 picks a free port. */
	public void start(int port, int relayPort) throws IOException {
		this.relayPort = relay.start(relayPort);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::serve);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		relay.stop();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getRelayPort() {
		return relayPort;
	}

	public Store getStore() {
		return store;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
			} else if (ex.getRequestMethod().equals("POST")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				JsonObject reply;
				if (body.length < 2 || body[0] != 0) {
					reply = reply(ResultCode.failed, "Protocol error: only plain requests (tag 0) are accepted.");
				} else {
					try {
						JsonObject req = JsonParser.parseString(new String(body, 1, body.length - 1, StandardCharsets.UTF_8))
								.getAsJsonObject();
						synchronized (store) {
							reply = handle(req, ex);
						}
					} catch (RuntimeException | IOException e) {
						reply = reply(ResultCode.failed, "Bad request: " + e);
					}
				}
				byte[] json = reply.toString().getBytes(StandardCharsets.UTF_8);
				byte[] out = new byte[json.length + 1];
				System.arraycopy(json, 0, out, 1, json.length);
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} finally {
			ex.close();
		}
	}

	/** GET /files/<name>: the resource zips, whole (200) or from "Range: bytes=N-" on (206). */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		File f = new File(store.getDir(), name);
		if (!(name.equals("full_assets.zip") || name.equals("lang_assets.zip")) || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		long size = f.length();
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1).trim());
			if (from >= size) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		}
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		ex.sendResponseHeaders(from > 0 ? 206 : 200, size - from == 0 ? -1 : size - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			OutputStream out = ex.getResponseBody();
			byte[] buffer = new byte[16384];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
	}

	private JsonObject handle(JsonObject req, HttpExchange ex) throws IOException {
		int act = num(req, "act");
		switch (act) {
			case ActionCode.GET_ANNOUNCEMENT: {
				File f = new File(store.getDir(), "announcement.txt");
				JsonObject r = reply(ResultCode.ok, f.isFile() ? readText(f).trim() : "");
				r.addProperty("allow_enter_game", 1);
				r.addProperty("backup_domain", "");
				r.addProperty("use_backup_domain", 0);
				return r;
			}
			case ActionCode.CHECK_APP_VER: {
				// This server knows no newer app.
				JsonObject r = reply(ResultCode.ok, "");
				r.addProperty("url", "");
				return r;
			}
			case ActionCode.CHECK_FULL_RES_VER:
				return resourceCheck(req, ex, "full_assets.zip");
			case ActionCode.CHECK_LANG_RES_VER:
				return resourceCheck(req, ex, "lang_assets.zip");
			case ActionCode.LOGIN:
				return login(req);
			case ActionCode.DOWNLOAD_GAME_FILE: {
				JsonObject r = reply(ResultCode.ok, "");
				r.add("global_files", gameFiles("data"));
				r.add("game1_files", gameFiles("bin"));
				r.add("game2_files", gameFiles("bin2"));
				return r;
			}
			case ActionCode.GET_MULTI_SERVER: {
				JsonObject r = reply(StateCodes.stateIdle, "");
				// The address the client reached this server on (127.0.0.1 for a local client).
				r.addProperty("ip", ex.getLocalAddress().getAddress().getHostAddress());
				r.addProperty("port", relayPort);
				return r;
			}
			case ActionCode.GET_DRIVE_RANKING:
			case ActionCode.GET_SURVIVE_RANKING:
			case ActionCode.GET_MAZE_RANKING:
			case ActionCode.GET_MULTI_KILL_RANKING: {
				JsonObject r = reply(ResultCode.ok, "");
				r.add("ranking", ranking(act));
				return r;
			}
			default:
				break;
		}
		Store.Account a = store.find(num(req, "player_id"), str(req, "token"));
		if (a == null) {
			return reply(ResultCode.failed, "Please log in again.");
		}
		a.lastSeen = System.currentTimeMillis();
		JsonObject r;
		switch (act) {
			case ActionCode.GET_PLAYER_INFO:
				r = reply(ResultCode.ok, "");
				addPlayerData(r, a);
				break;
			case ActionCode.SURVIVE_LOAD:
				if (a.surviveRecord == null) {
					return reply(ResultCode.noRecord, "");
				}
				r = reply(ResultCode.ok, "");
				r.addProperty("record", a.surviveRecord);
				break;
			case ActionCode.SURVIVE_SAVE: {
				JsonObject record = JsonParser.parseString(str(req, "record")).getAsJsonObject();
				r = takeName(a, str(req, "player_name"));
				if (r != null) {
					return r;
				}
				a.surviveRecord = record.toString();
				keepFortune(a, record);
				int phase = num(record, "phase");
				long time = record.has("survive_time") ? record.get("survive_time").getAsLong() : 0;
				// The survive ranking is of hard mode only ("HARD MODE ONLY" under RankingMapScreen's board).
				boolean hard = num(record, "survive_id") == SURVIVE_HARD;
				a.surviveEasyDone |= num(record, "survive_id") == SURVIVE_EASY;
				if (hard && (!a.hasSurvive || phase > a.survivePhase || (phase == a.survivePhase && time > a.surviveTime))) {
					a.hasSurvive = true;
					a.survivePhase = phase;
					a.surviveTime = time;
				}
				r = reply(ResultCode.ok, "Record saved, " + a.name + ": level " + phase + ", " + time + " s.");
				break;
			}
			case ActionCode.DELETE_SURVIVE_RECORD:
				a.surviveRecord = null;
				r = reply(ResultCode.ok, "");
				break;
			case ActionCode.STORY_SAVE: {
				int slot = num(req, "slot");
				JsonObject total = JsonParser.parseString(str(req, "total_record")).getAsJsonObject();
				JsonObject game = total.getAsJsonObject("game_record");
				a.storyRecords.put("0", total.get("head_record").toString());
				a.storyRecords.put(String.valueOf(slot), game.toString());
				keepFortune(a, total);
				// The maze ranking keeps the account's best save: highest repeat count, then maze level.
				int repeat = num(game, "repeat_play_count");
				int level = num(game, "current_maze_level");
				if (repeat > a.repeatCount || (repeat == a.repeatCount && level > a.mazeMaxLevel)) {
					a.repeatCount = repeat;
					a.mazeMaxLevel = level;
					a.mazeHard = num(game, "hard_mode");
				}
				a.maxRepeatCount = Math.max(a.maxRepeatCount, a.repeatCount);
				r = reply(ResultCode.ok, "");
				break;
			}
			case ActionCode.STORY_LOAD: {
				int slot = num(req, "slot");
				String record = a.storyRecords.get(String.valueOf(slot));
				r = record == null ? reply(ResultCode.noRecord, slot == 0 ? "" : "There is no record in this slot.")
						: reply(ResultCode.ok, "");
				r.addProperty("slot", slot);
				r.addProperty("record", record == null ? "" : record);
				r.addProperty("buy_money", a.buyMoney);
				r.addProperty("buy_diamond", a.buyDiamond);
				r.addProperty("vip", a.vip);
				break;
			}
			case ActionCode.UPLOAD_DRIVE_SCORE: {
				r = takeName(a, str(req, "player_name"));
				if (r != null) {
					return r;
				}
				int score = num(req, "score");
				if (!a.hasDriveScore || score > a.driveScore) {
					a.hasDriveScore = true;
					a.driveScore = score;
					a.driveScene = num(req, "scene");
				}
				r = reply(ResultCode.ok, "Score " + score + " uploaded, best " + a.driveScore + ".");
				break;
			}
			case ActionCode.UPLOAD_NICK_NAME: {
				String name = str(req, "player_name").trim();
				r = checkName(a, name);
				if (r != null) {
					return r;
				}
				a.name = name;
				r = reply(ResultCode.ok, "Your nickname is now " + name + ".");
				break;
			}
			case ActionCode.BILLING: {
				int productId = num(req, "product_id");
				String orderId = str(req, "order_id");
				String token = str(req, "purchase_token");
				if (orderId.isEmpty() && token.isEmpty()) {
					r = reply(ResultCode.failed, "The purchase has no order id.");
				} else if (store.recordPurchase(orderId, token, productId, a.id)) {
					grant(a, productId);
					r = reply(StateCodes.stateIdle, "");
				} else {
					r = reply(StateCodes.stateTwentyFour, "This purchase was already processed.");
				}
				r.addProperty("product_id", productId);
				break;
			}
			case ActionCode.LOGIN_GOOGLE_ACCOUNT: {
				String id = str(req, "google_token");
				if (id.isEmpty()) {
					return reply(ResultCode.failed, "No Google account.");
				}
				Store.Account other = store.byGoogleId(id);
				if (other != null && other != a) {
					r = reply(ResultCode.alreadyBound, "");
					r.addProperty("player_id", other.id);
					r.addProperty("password", other.password);
					r.addProperty("google_user_name", other.googleName);
					return r;
				}
				a.googleId = id;
				a.googleName = googleName(id);
				r = reply(ResultCode.ok, "");
				r.addProperty("google_user_name", a.googleName);
				break;
			}
			case ActionCode.LOGIN_APPLE_ACCOUNT: {
				JsonElement data = req.get("apple_data");
				String id = data == null || data.isJsonNull() ? ""
						: data.isJsonObject() && data.getAsJsonObject().has("user") ? str(data.getAsJsonObject(), "user")
						: data.toString();
				if (id.isEmpty()) {
					return reply(ResultCode.failed, "No Apple account.");
				}
				Store.Account other = store.byAppleId(id);
				if (other != null && other != a) {
					r = reply(ResultCode.alreadyBound, "");
					r.addProperty("player_id", other.id);
					r.addProperty("password", other.password);
					r.addProperty("apple_user_name", other.appleName);
					return r;
				}
				a.appleId = id;
				a.appleName = id;
				r = reply(ResultCode.ok, "");
				r.addProperty("apple_user_name", a.appleName);
				break;
			}
			case ActionCode.DELETE_ACCOUNT:
				store.delete(a);
				return reply(ResultCode.ok, "Your account " + a.id + " was deleted.");
			case ActionCode.BAN:
				a.banned = true;
				a.banReason = str(req, "reason");
				r = reply(ResultCode.ok, "");
				break;
			case ActionCode.ONLINE:
				a.online = num(req, "online");
				a.playWhat = num(req, "play_what");
				r = reply(ResultCode.ok, "");
				break;
			case ActionCode.HEART_BEAT:
				r = reply(ResultCode.ok, "");
				break;
			case ActionCode.CLICK_BUY_CONTROLLER:
				a.buyControllerClicks.merge(String.valueOf(num(req, "click_btn")), 1, Integer::sum);
				r = reply(ResultCode.ok, "");
				break;
			case ActionCode.UPLOAD_FIREBASE_TOKEN:
				a.firebaseToken = str(req, "firebase_token");
				r = reply(ResultCode.ok, "");
				break;
			case ActionCode.SHARE_REWARD:
				// A share this server cannot confirm earns nothing.
				r = reply(ResultCode.failed, "The share could not be confirmed, so there is no reward.");
				r.addProperty("diamond", 0);
				return r;
			default:
				return reply(ResultCode.failed, "Unknown act " + act + ".");
		}
		store.save(a);
		return r;
	}

	/** CHECK_FULL_RES_VER / CHECK_LANG_RES_VER: offers the zip of the data directory unless the client has it. */
	private JsonObject resourceCheck(JsonObject req, HttpExchange ex, String name) throws IOException {
		JsonObject r = reply(ResultCode.ok, "");
		File zip = new File(store.getDir(), name);
		String md5 = zip.isFile() ? md5(zip) : "";
		boolean offer = zip.isFile() && !md5.equalsIgnoreCase(str(req, "res_md5"));
		String host = ex.getRequestHeaders().getFirst("Host");
		r.addProperty("url", offer ? "http://" + host + "/files/" + name : "");
		r.addProperty("md5", offer ? md5 : "");
		r.addProperty("file_size", offer ? (int) zip.length() : 0);
		return r;
	}

	private JsonObject login(JsonObject req) {
		Store.Account a = store.login(num(req, "player_id"), str(req, "password"));
		if (a.banned) {
			return reply(ResultCode.banned, "Your account " + a.id + " is banned: " + a.banReason + ".");
		}
		JsonObject r = reply(ResultCode.ok, "");
		r.addProperty("player_id", a.id);
		r.addProperty("password", a.password);
		r.addProperty("token", a.token);
		r.addProperty("player_name", a.name);
		r.addProperty("diamond_exchange_amount", a.diamondExchangeAmount);
		r.addProperty("maze_rank", a.mazeMaxLevel);
		addPlayerData(r, a);
		return r;
	}

	private static void addPlayerData(JsonObject r, Store.Account a) {
		JsonObject fortune = new JsonObject();
		fortune.addProperty("buy_money", a.buyMoney);
		fortune.addProperty("buy_diamond", a.buyDiamond);
		fortune.addProperty("relive", a.relive);
		fortune.addProperty("vip", a.vip);
		fortune.addProperty("charge", a.charge);
		r.add("fortune", fortune);
		JsonObject game = new JsonObject();
		game.addProperty("survive_mode_open", a.surviveEasyDone ? "1,2" : "1");
		game.addProperty("drive_mode_open", "1,2");
		game.addProperty("medal_amount", a.medalAmount);
		game.addProperty("max_repeat_count", a.maxRepeatCount);
		game.addProperty("story1_finish", a.story1Finish);
		game.addProperty("story2_unlock", a.story2Unlock);
		game.addProperty("gangs", a.gangs);
		game.addProperty("gangs_name", a.gangsName);
		game.addProperty("god", a.god);
		game.addProperty("fb_share", a.fbShare);
		game.addProperty("fb_share2", a.fbShare2);
		r.add("game_data", game);
	}

	/** The bought money/diamonds and VIP level a save reports are kept as the account's fortune. */
	private static void keepFortune(Store.Account a, JsonObject save) {
		if (save.has("buy_money")) {
			a.buyMoney = num(save, "buy_money");
		}
		if (save.has("buy_diamond")) {
			a.buyDiamond = num(save, "buy_diamond");
		}
		if (save.has("vip")) {
			a.vip = num(save, "vip");
		}
	}

	/**
	 * What a verified purchase keeps on the account, by the product's row in the product table the game
	 * ships (<files root>/data/billing.txt, BillingConfig's columns): a VIP product (type 4) raises the VIP
	 * level to its amount column; the part-2 unlock and the unban by the product's store id.
	 */
	private void grant(Store.Account a, int productId) throws IOException {
		File table = new File(filesRoot, "data/billing.txt");
		for (String line : table.isFile() ? readText(table).split("\n") : new String[0]) {
			String[] c = line.trim().split("\t");
			if (c.length < 13 || !c[0].equals(String.valueOf(productId))) {
				continue;
			}
			if (c[6].equals("4")) {
				a.vip = Math.max(a.vip, Integer.parseInt(c[9]));
			} else if (c[2].endsWith(".unlock_part2")) {
				a.story2Unlock = true;
			} else if (c[2].endsWith(".unban")) {
				a.banned = false;
			}
		}
	}

	/**
	 * Scores are ranked under the account's nickname; an account without one takes the name sent with the
	 * score. @return null when the account has a name, else the rejection reply
	 */
	private JsonObject takeName(Store.Account a, String sent) {
		if (!a.name.isEmpty()) {
			return null;
		}
		String name = sent.trim();
		JsonObject r = checkName(a, name);
		if (r == null) {
			a.name = name;
		}
		return r;
	}

	/** 18 = empty or longer than MAX_NAME_LENGTH, 19 = used by another account, null = acceptable. */
	private JsonObject checkName(Store.Account a, String name) {
		if (name.isEmpty() || name.length() > MAX_NAME_LENGTH) {
			return reply(StateCodes.stateEighteen, "The name must be 1 to " + MAX_NAME_LENGTH + " characters long.");
		}
		if (store.nameTaken(name, a.id)) {
			return reply(StateCodes.stateNineteen, "The name " + name + " is already taken.");
		}
		return null;
	}

	/** The rankings, best first, built from the scores the accounts submitted. */
	private JsonArray ranking(int act) {
		List<Store.Account> list = store.all();
		Comparator<Store.Account> order;
		if (act == ActionCode.GET_DRIVE_RANKING) {
			list.removeIf(a -> !a.hasDriveScore);
			order = Comparator.comparingInt((Store.Account a) -> a.driveScore).reversed();
		} else if (act == ActionCode.GET_SURVIVE_RANKING) {
			list.removeIf(a -> !a.hasSurvive);
			order = Comparator.comparingInt((Store.Account a) -> a.survivePhase)
					.thenComparingLong(a -> a.surviveTime).reversed();
		} else if (act == ActionCode.GET_MAZE_RANKING) {
			list.removeIf(a -> a.mazeMaxLevel <= 0);
			order = Comparator.comparingInt((Store.Account a) -> a.repeatCount)
					.thenComparingInt(a -> a.mazeMaxLevel).reversed();
		} else {
			list.removeIf(a -> a.killCount == 0 && a.beKillCount == 0);
			order = Comparator.comparingInt((Store.Account a) -> a.killCount).reversed()
					.thenComparingInt(a -> a.beKillCount);
		}
		list.sort(order);
		JsonArray out = new JsonArray();
		int size = act == ActionCode.GET_DRIVE_RANKING ? RANKING_SIZE : BOARD_SIZE;
		for (Store.Account a : list.subList(0, Math.min(size, list.size()))) {
			JsonObject e = new JsonObject();
			e.addProperty("player_id", a.id);
			e.addProperty("player_name", a.name);
			if (act == ActionCode.GET_DRIVE_RANKING) {
				e.addProperty("score", a.driveScore);
			} else if (act == ActionCode.GET_SURVIVE_RANKING) {
				e.addProperty("phase", a.survivePhase);
				e.addProperty("survive_time", a.surviveTime);
			} else if (act == ActionCode.GET_MAZE_RANKING) {
				e.addProperty("repeat_count", a.repeatCount);
				e.addProperty("maze_max_level", a.mazeMaxLevel);
				e.addProperty("hard", a.mazeHard);
			} else {
				e.addProperty("kill_count", a.killCount);
				e.addProperty("bekill_count", a.beKillCount);
				e.addProperty("gangs", a.gangs);
				e.addProperty("gangs_name", a.gangsName);
			}
			out.add(e);
		}
		return out;
	}

	/** DOWNLOAD_GAME_FILE: every <files root>/<folder>/*.txt as {file_name: base name, file_content: text}. */
	private JsonArray gameFiles(String folder) throws IOException {
		JsonArray out = new JsonArray();
		File[] files = new File(filesRoot, folder).listFiles((d, n) -> n.endsWith(".txt"));
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				JsonObject e = new JsonObject();
				e.addProperty("file_name", f.getName());
				e.addProperty("file_content", readText(f));
				out.add(e);
			}
		}
		return out;
	}

	/** The sign-in's account name: the e-mail of an ID token (a JWT), else the id itself. */
	private static String googleName(String token) {
		String[] parts = token.split("\\.");
		if (parts.length == 3) {
			try {
				JsonObject claims = JsonParser.parseString(
						new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
				if (claims.has("email")) {
					return claims.get("email").getAsString();
				}
			} catch (RuntimeException e) {
				// not a JWT: the id names the account
			}
		}
		return token;
	}

	private static JsonObject reply(int result, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", result);
		r.addProperty("msg", msg);
		return r;
	}

	private static int num(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String md5(File f) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			try (InputStream in = Files.newInputStream(f.toPath())) {
				byte[] buffer = new byte[16384];
				int n;
				while ((n = in.read(buffer)) != -1) {
					md.update(buffer, 0, n);
				}
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String readText(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
