// Stand-in for the game's server (not the game's own code): the multiplayer relay the client reaches after
// GET_MULTI_SERVER (app/ui/GameConnection, GameServerClient). TCP, every frame a 4-byte big-endian length
// and a payload; a client's payload is u8 MsgType.header, i16 type, fields; the server's is i16 type,
// fields. A player logs in (answered isOk 0), enters a scene — the scene number is its room
// (roomAssigned) — and each message is passed on to the other players of the room with the sender's
// player id inserted where the client's reader expects it. The relay keeps each player's hp from
// enterScene and computes it for attack/addHp/revive; an attack that brings a player to 0 hp counts
// a kill for the multi-kill ranking (Store.addKill).
package server;

import app.ui.MsgType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Relay {
	/** Largest payload the client can take (its 8192-byte read buffer less the length). */
	static final int MAX_PAYLOAD = 8188;

	/** One connected player and what the relay knows of it. */
	static class Peer {
		final Socket socket;
		final DataOutputStream out;
		boolean loggedIn;
		int playerId;
		String name = "";
		byte vip;
		byte god;
		/** The scene the player entered = its room; -1 = none. */
		int room = -1;
		short x, y;
		byte dir;
		int hpMax, hp;
		byte armor, repeatCount;
		int gangs;
		String gangsName = "";

		Peer(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}
	}

	/** A server→client payload under construction. */
	static class Msg extends DataOutputStream {
		Msg(short type) throws IOException {
			super(new ByteArrayOutputStream());
			writeShort(type);
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	private final Store store;
	private final List<Peer> peers = new ArrayList<>();
	private ServerSocket serverSocket;

	public Relay(Store store) {
		this.store = store;
	}

	/** Listens on the port (0 = a free one) and returns the port. */
	public int start(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		Thread t = new Thread(this::acceptLoop, "relay-accept");
		t.setDaemon(true);
		t.start();
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (this) {
			for (Peer p : new ArrayList<>(peers)) {
				close(p);
			}
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket s = serverSocket.accept();
				s.setTcpNoDelay(true);
				Peer p = new Peer(s);
				synchronized (this) {
					peers.add(p);
				}
				Thread t = new Thread(() -> serve(p), "relay-" + s.getRemoteSocketAddress());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed, or one failed accept
			}
		}
	}

	private void serve(Peer p) {
		try (DataInputStream in = new DataInputStream(p.socket.getInputStream())) {
			while (true) {
				int length = in.readInt();
				if (length < 3 || length > MAX_PAYLOAD) {
					break;
				}
				byte[] payload = new byte[length];
				in.readFully(payload);
				handle(p, payload);
			}
		} catch (IOException e) {
			// the player went away
		} finally {
			synchronized (this) {
				leaveRoom(p);
				close(p);
			}
		}
	}

	synchronized void handle(Peer p, byte[] payload) throws IOException {
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(payload));
		if (d.readByte() != MsgType.header) {
			return;
		}
		short type = d.readShort();
		if (type == MsgType.login) {
			p.playerId = d.readInt();
			p.name = d.readUTF();
			p.vip = d.readByte();
			p.god = d.readByte();
			p.loggedIn = true;
			Msg m = new Msg(MsgType.login);
			m.writeByte(0);
			send(p, m);
			return;
		}
		if (!p.loggedIn || type == MsgType.heartbeat) {
			return;
		}
		if (type == MsgType.enterScene) {
			int scene = d.readShort();
			p.x = d.readShort();
			p.y = d.readShort();
			p.dir = d.readByte();
			p.hpMax = d.readInt();
			p.hp = d.readInt();
			p.armor = d.readByte();
			p.repeatCount = d.readByte();
			p.gangs = d.readInt();
			p.gangsName = d.readUTF();
			if (p.room != scene) {
				leaveRoom(p);
				p.room = scene;
				Msg m = new Msg(MsgType.roomAssigned);
				m.writeShort(scene);
				send(p, m);
			}
			for (Peer o : roomOf(p)) {
				if (o != p) {
					send(o, enterScene(p));
					send(p, enterScene(o));
				}
			}
			return;
		}
		if (p.room < 0) {
			return;
		}
		if (type == MsgType.leaveRoom) {
			leaveRoom(p);
		} else if (type == MsgType.position) {
			p.x = d.readShort();
			p.y = d.readShort();
			p.dir = d.readByte();
			byte state = d.readByte();
			Msg m = new Msg(MsgType.position);
			m.writeInt(p.playerId);
			m.writeShort(p.x);
			m.writeShort(p.y);
			m.writeByte(p.dir);
			m.writeByte(state);
			toOthers(p, m);
		} else if (type == MsgType.stateChange) {
			Msg m = new Msg(MsgType.stateChange);
			m.writeInt(p.playerId);
			m.writeByte(d.readByte());
			m.writeByte(d.readByte());
			m.writeByte(d.readByte());
			toOthers(p, m);
		} else if (type == MsgType.changeEquip) {
			p.armor = d.readByte();
		} else if (type == MsgType.intPair) {
			Msg m = new Msg(MsgType.intPair);
			m.writeInt(d.readInt());
			m.writeInt(p.playerId);
			m.writeInt(d.readInt());
			toOthers(p, m);
		} else if (type == MsgType.addHp) {
			int add = d.readInt();
			p.hp = Math.max(0, Math.min(p.hpMax, p.hp + add));
			Msg m = new Msg(MsgType.addHp);
			m.writeInt(p.playerId);
			m.writeInt(add);
			m.writeInt(p.hp);
			toRoom(p, m);
		} else if (type == MsgType.attack) {
			int targetId = d.readInt();
			int attack = d.readInt();
			byte effect = d.readByte();
			d.readByte(); // weapon number
			d.readByte(); // weapon level
			d.readByte(); // ammo number
			short angle = d.readShort();
			Peer target = null;
			for (Peer o : roomOf(p)) {
				if (o.playerId == targetId) {
					target = o;
				}
			}
			if (target == null) {
				return;
			}
			int before = target.hp;
			target.hp = Math.max(0, target.hp - attack);
			if (before > 0 && target.hp == 0) {
				store.addKill(p.playerId, targetId);
			}
			Msg m = new Msg(MsgType.attack);
			m.writeInt(p.playerId);
			m.writeInt(targetId);
			m.writeInt(attack);
			m.writeInt(target.hp);
			m.writeByte(effect);
			m.writeShort(angle);
			toRoom(p, m);
		} else if (type == MsgType.revive) {
			p.hp = p.hpMax;
			Msg m = new Msg(MsgType.revive);
			m.writeInt(p.playerId);
			toOthers(p, m);
		} else if (type == MsgType.itemSpawn) {
			Msg m = new Msg(MsgType.itemSpawn);
			m.writeInt(p.playerId);
			m.writeInt(d.readInt()); // bullet id
			m.writeByte(d.readByte()); // type
			m.writeByte(d.readByte()); // weapon number
			m.writeShort(d.readShort()); // scene
			m.writeShort(d.readShort()); // x
			m.writeShort(d.readShort()); // y
			m.writeShort(d.readShort()); // angle
			m.writeInt(d.readInt()); // delay
			m.writeInt(d.readInt()); // fly step
			toOthers(p, m);
		}
	}

	private Msg enterScene(Peer p) throws IOException {
		Msg m = new Msg(MsgType.enterScene);
		m.writeInt(p.playerId);
		m.writeUTF(p.name);
		m.writeShort(p.room);
		m.writeShort(p.x);
		m.writeShort(p.y);
		m.writeByte(p.dir);
		m.writeInt(p.hpMax);
		m.writeInt(p.hp);
		m.writeInt(p.gangs);
		m.writeUTF(p.gangsName);
		m.writeByte(p.god);
		return m;
	}

	/** Tells the others of the room that the player left, and takes it out of the room. */
	private void leaveRoom(Peer p) {
		if (p.room < 0) {
			return;
		}
		try {
			Msg m = new Msg(MsgType.leaveRoom);
			m.writeInt(p.playerId);
			toOthers(p, m);
		} catch (IOException e) {
			// nothing to tell
		}
		p.room = -1;
	}

	private List<Peer> roomOf(Peer p) {
		List<Peer> room = new ArrayList<>();
		for (Peer o : peers) {
			if (o.loggedIn && o.room == p.room) {
				room.add(o);
			}
		}
		return room;
	}

	private void toOthers(Peer p, Msg m) {
		for (Peer o : roomOf(p)) {
			if (o != p) {
				send(o, m);
			}
		}
	}

	/** The whole room, the sender too (its client applies the hp the relay computed). */
	private void toRoom(Peer p, Msg m) {
		for (Peer o : roomOf(p)) {
			send(o, m);
		}
	}

	private void send(Peer p, Msg m) {
		byte[] payload = m.bytes();
		try {
			p.out.writeInt(payload.length);
			p.out.write(payload);
			p.out.flush();
		} catch (IOException e) {
			close(p);
		}
	}

	private void close(Peer p) {
		peers.remove(p);
		try {
			p.socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
