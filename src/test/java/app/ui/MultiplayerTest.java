package app.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** In a story level of stage 1 the game joins the relay: a second client in the same scene shows
 *  up in the game where it stands and moves there, and sees the game's player. */
public class MultiplayerTest {
	private GameRun run;
	private Socket peer;

	@After
	public void tearDown() throws Exception {
		peer.close();
		run.stop();
	}

	private void send(int type, Object... fields) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(buf);
		d.writeByte(MsgType.header);
		d.writeShort(type);
		for (Object f : fields) {
			if (f instanceof Short) {
				d.writeShort((Short) f);
			} else if (f instanceof Byte) {
				d.writeByte((Byte) f);
			} else if (f instanceof String) {
				d.writeUTF((String) f);
			} else {
				d.writeInt((Integer) f);
			}
		}
		DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		out.writeInt(buf.size());
		out.write(buf.toByteArray());
		out.flush();
	}

	private PlayerEntity other() {
		if (GameServerClient.otherPlayers != null) {
			for (PlayerEntity p : GameServerClient.otherPlayers) {
				if (p.playerId == 777) {
					return p;
				}
			}
		}
		return null;
	}

	@Test
	public void twoPlayersInOneSceneSeeEachOther() throws Exception {
		run = GameRun.withServer();
		run.toMainMenu();
		run.pad("A");
		run.pad("A");
		run.pad("A");
		// the game's player has entered scene 1's room on the relay
		run.headless.await(() -> GameScreen.mode == 4 && GameServerClient.connected && GameServerClient.roomNumber == 1, 30000);

		peer = new Socket("127.0.0.1", run.server.getRelayPort());
		peer.setSoTimeout(30000);
		send(MsgType.login, 777, "Peer", (byte) 0, (byte) 0);
		send(MsgType.enterScene, (short) 1, (short) 300, (short) 200, (byte) 0, 100, 100, (byte) 0, (byte) 0, 0, "");
		run.headless.await(() -> other() != null, 30000);
		send(MsgType.position, (short) 320, (short) 210, (byte) 1, (byte) 0);
		run.headless.await(() -> other().posX == 320, 30000);
		assertEquals(210, (int) other().posY);

		// the game's own player reaches the second client
		DataInputStream in = new DataInputStream(peer.getInputStream());
		int seen = 0;
		while (seen != GameState.playerId) {
			byte[] frame = new byte[in.readInt()];
			in.readFully(frame);
			DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(frame));
			int type = d.readShort();
			if (type == MsgType.enterScene || type == MsgType.position) {
				seen = d.readInt();
			}
		}
	}
}
