/*
 * Puts a full_assets.zip in a fresh server's store folder and starts the game at the title. It
 * triggers the check by calling checkCollision at 240,160, then confirms the dialogs with A until
 * the menu reaches LOAD_MENU. The first test compares the pack's MD5 with full_md5.txt in the
 * resource root. The second serves bytes that are not a zip, waits for the download question to
 * return, swaps in a valid pack and presses on.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

import app.core.ResourceLoader;
import server.GameServer;
import testing.GameRun;

/** A newer resource pack on the server is downloaded, unpacked, recorded and then read first. */
public class ResourceDownloadTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aNewerPackIsFetchedUnpackedRecordedAndItsFilesWin() throws Exception {
		GameServer server = GameRun.newServer();
		File zip = new File(server.getStore().getDir(), "full_assets.zip");
		writeTipPack(zip);
		// The digest is read as an unsigned BigInteger and padded to 32 hex digits, so leading
		// zero bytes keep their places: a digest starting with 0x0a prints as 0a…, not a….
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))));
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		MainMenu menu = run.toTitle();
		run.headless.call(() -> menu.checkCollision(0, 240, 160));
		// "an update must be downloaded": confirm it once its box has opened
		run.headless.await(() -> PathManager.hasPath(), 10000);
		// Presses A every 20 ms while a dialog is open, at most 200 times, so each dialog step is
		// closed in turn.
		for (int i = 0; i < 200 && run.headless.call(() -> PathManager.hasPath()); i++) {
			run.pad("A");
			Thread.sleep(20);
		}
		run.headless.await(() -> menu.loadState == menu.LOAD_MENU, 30000);
		assertEquals(md5, new String(Files.readAllBytes(new File(ResourceLoader.getRootFolder(), "full_md5.txt").toPath())).trim());
		assertEquals("tip:\nA downloaded tip\ntipEnd\n", new String(ResourceLoader.loadAsset("/data/tip.txt"), StandardCharsets.UTF_8));
	}

	@Test
	public void aPackThatFailsToUnpackIsReportedAndFetchedAgain() throws Exception {
		GameServer server = GameRun.newServer();
		File zip = new File(server.getStore().getDir(), "full_assets.zip");
		Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		MainMenu menu = run.toTitle();
		run.headless.call(() -> menu.checkCollision(0, 240, 160));
		run.headless.await(() -> PathManager.hasPath(), 10000);
		for (int i = 0; i < 200 && run.headless.call(() -> PathManager.hasPath() && PathManager.activePath.callback != null); i++) {
			run.pad("A");
			Thread.sleep(20);
		}
		// the failure is reported, and the download question comes back
		run.headless.await(() -> PathManager.hasPath() && PathManager.activePath.callback != null, 30000);
		// The valid pack replaces the broken one at the same path before the next download is
		// confirmed.
		writeTipPack(zip);
		for (int i = 0; i < 500 && menu.loadState != menu.LOAD_MENU; i++) {
			run.pad("A");
			Thread.sleep(20);
		}
		run.headless.await(() -> menu.loadState == menu.LOAD_MENU, 30000);
		assertEquals("tip:\nA downloaded tip\ntipEnd\n", new String(ResourceLoader.loadAsset("/data/tip.txt"), StandardCharsets.UTF_8));
	}

	/**
	 * Writes a single entry under assets/, which each test reads back through ResourceLoader as
	 * /data/tip.txt.
	 */
	private static void writeTipPack(File zip) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/data/tip.txt"));
			out.write("tip:\nA downloaded tip\ntipEnd\n".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
	}
}
