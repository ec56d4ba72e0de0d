// Stand-in for the game's server (not the game's own code): the persisted state of the local stand-in
// server — accounts with their saves and scores, and the purchases already processed. Everything lives
// in memory and is written to files in the data directory on every change (accounts/<id>.json,
// purchases.json, next_id.txt — ids of deleted accounts are not given again), so it survives a restart.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Store {
	/** One player account: credentials, bindings, the values the client reads (fortune, game_data), saves and scores. */
	public static class Account {
		public int id;
		public String password = "";
		public String token = "";
		public String name = "";
		public boolean banned;
		public String banReason = "";
		public String googleId;
		public String googleName = "";
		public String appleId;
		public String appleName = "";
		public String firebaseToken = "";
		public int online;
		public int playWhat;
		public long lastSeen;
		/** click_btn of CLICK_BUY_CONTROLLER → times clicked. */
		public Map<String, Integer> buyControllerClicks = new TreeMap<>();
		// fortune
		public int buyMoney;
		public int buyDiamond;
		public int relive;
		public int vip;
		public double charge;
		// game_data
		/** A survive phase saved on easy: it opens survive's hard. */
		public boolean surviveEasyDone;
		public int medalAmount;
		public int maxRepeatCount;
		public boolean story1Finish;
		public boolean story2Unlock;
		public int gangs;
		public String gangsName = "";
		public int god;
		public int fbShare;
		public int fbShare2;
		/**
		 * Diamonds-per-coin divisor (login's diamond_exchange_amount → GameState.coinCap). Not zero: Enemy divides
		 * by it. 100000 is the client's own initial value of GameState.coinCap.
		 */
		public int diamondExchangeAmount = 100000;
		// saves
		public String surviveRecord;
		/** STORY_SAVE slot ("0" = head record, "n" = game record of slot n) → record JSON text. */
		public Map<String, String> storyRecords = new TreeMap<>();
		// scores
		public boolean hasDriveScore;
		public int driveScore;
		public int driveScene;
		/** The best hard-mode survive record (survive_id 2): highest phase, then longest time. */
		public boolean hasSurvive;
		public int survivePhase;
		public long surviveTime;
		/** The best story save for the maze ranking: highest repeat_play_count, then current_maze_level, with its hard_mode. */
		public int mazeMaxLevel;
		public int mazeHard;
		public int repeatCount;
		public int killCount;
		public int beKillCount;
	}

	/** One processed purchase (BILLING). */
	public static class Purchase {
		public String orderId;
		public String purchaseToken;
		public int productId;
		public int playerId;
		public long time;
	}

	private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	private final SecureRandom random = new SecureRandom();
	private final File dir;
	private final File accountDir;
	private final Map<Integer, Account> accounts = new LinkedHashMap<>();
	private List<Purchase> purchases = new ArrayList<>();
	private int nextId = 10001;

	public Store(File dir) throws IOException {
		this.dir = dir;
		this.accountDir = new File(dir, "accounts");
		Files.createDirectories(accountDir.toPath());
		File[] files = accountDir.listFiles((d, n) -> n.endsWith(".json"));
		if (files != null) {
			for (File f : files) {
				Account a = gson.fromJson(read(f), Account.class);
				accounts.put(a.id, a);
				nextId = Math.max(nextId, a.id + 1);
			}
		}
		File next = new File(dir, "next_id.txt");
		if (next.exists()) {
			nextId = Math.max(nextId, Integer.parseInt(read(next).trim()));
		}
		File p = new File(dir, "purchases.json");
		if (p.exists()) {
			Purchase[] list = gson.fromJson(read(p), Purchase[].class);
			for (Purchase x : list) {
				purchases.add(x);
			}
		}
	}

	public File getDir() {
		return dir;
	}

	/**
	 * LOGIN: the account with this id when the password matches (a fresh token unless it is banned),
	 * else a new account with a new id, random password and token.
	 */
	public synchronized Account login(int playerId, String password) {
		Account a = accounts.get(playerId);
		if (a == null || !a.password.equals(password)) {
			a = new Account();
			a.id = nextId++;
			write(new File(dir, "next_id.txt"), String.valueOf(nextId));
			a.password = randomText(10);
			accounts.put(a.id, a);
		}
		if (!a.banned) {
			a.token = UUID.randomUUID().toString().replace("-", "");
		}
		a.lastSeen = System.currentTimeMillis();
		save(a);
		return a;
	}

	/** The account a request speaks for: its player_id with the token of its last login; null otherwise. */
	public synchronized Account find(int playerId, String token) {
		Account a = accounts.get(playerId);
		if (a == null || a.token.isEmpty() || !a.token.equals(token)) {
			return null;
		}
		return a;
	}

	public synchronized Account byId(int playerId) {
		return accounts.get(playerId);
	}

	public synchronized Account byGoogleId(String googleId) {
		for (Account a : accounts.values()) {
			if (googleId.equals(a.googleId)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account byAppleId(String appleId) {
		for (Account a : accounts.values()) {
			if (appleId.equals(a.appleId)) {
				return a;
			}
		}
		return null;
	}

	/** True when another account already uses this nickname (case ignored). */
	public synchronized boolean nameTaken(String name, int exceptId) {
		for (Account a : accounts.values()) {
			if (a.id != exceptId && a.name.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public synchronized List<Account> all() {
		return new ArrayList<>(accounts.values());
	}

	/** Writes the account's file; every change to an account ends with this. */
	public synchronized void save(Account a) {
		write(new File(accountDir, a.id + ".json"), gson.toJson(a));
	}

	public synchronized void delete(Account a) {
		accounts.remove(a.id);
		new File(accountDir, a.id + ".json").delete();
	}

	/**
	 * BILLING: records the purchase unless its order id or purchase token was seen before.
	 * @return false when it was already processed
	 */
	public synchronized boolean recordPurchase(String orderId, String purchaseToken, int productId, int playerId) {
		for (Purchase p : purchases) {
			if ((!orderId.isEmpty() && orderId.equals(p.orderId))
					|| (!purchaseToken.isEmpty() && purchaseToken.equals(p.purchaseToken))) {
				return false;
			}
		}
		Purchase p = new Purchase();
		p.orderId = orderId;
		p.purchaseToken = purchaseToken;
		p.productId = productId;
		p.playerId = playerId;
		p.time = System.currentTimeMillis();
		purchases.add(p);
		write(new File(dir, "purchases.json"), gson.toJson(purchases));
		return true;
	}

	/** Multiplayer: a player's attack brought another player's hp to 0. */
	public synchronized void addKill(int killerId, int victimId) {
		Account killer = accounts.get(killerId);
		Account victim = accounts.get(victimId);
		if (killer != null) {
			killer.killCount++;
			save(killer);
		}
		if (victim != null) {
			victim.beKillCount++;
			save(victim);
		}
	}

	private String randomText(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File f, String text) {
		try {
			File tmp = new File(f.getPath() + ".tmp");
			Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException("cannot write " + f, e);
		}
	}
}
