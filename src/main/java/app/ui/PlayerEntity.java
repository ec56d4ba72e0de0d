/*
 * Represents another multiplayer player as a battle unit: it animates from state changes and draws
 * HP, a name tag and damage text, but instead of applying hits locally it reports them to the game
 * server. Name tag colour and gang prefix depend on this player's gang id and god flag compared
 * with the local gang.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.Log;
import app.core.TrackPlayer;
import drawing.Graphics;

public class PlayerEntity extends BattleUnit {
	public boolean dead;
	int attackLevel;
	int speedLevel2;
	/** Multiplayer: the server id of this remote player, its gang id (0 = none), god flag and attack direction. */
	public int playerId;
	public int gangCount;
	public boolean god;
	public byte atkDir;

	public PlayerEntity(int playerId, String username, int x, int y, int direction) {
		this.playerId = playerId;
		this.displayName = username;
		// Level 6 is the base move range that the states below scale or replace.
		this.level = 6;
		this.moveRange = 6;
		this.diagonalMove = true;
		// Every remote player uses the animation named by role 1's title.
		TrackPlayer spriteTrack = ViewUtil.loadAniIfMissing(null, RoleRepository.getRole(1).title, 1, true);
		init(spriteTrack, this.level, x, y, 0, direction);
		this.kind = Actor.KIND_FOUR;
		setAnimState(0);
		this.alive = true;
	}

	private void drawNameTag(Graphics g) {
		// The tag is yellow for a god, or when its gang id is positive and equals our positive
		// gangCount. Otherwise it is red.
		if ((this.gangCount <= 0 || GameState.gangCount <= 0 || this.gangCount != GameState.gangCount) && !this.god) {
			g.setColor(16711680);
		} else {
			g.setColor(16776960);
		}

		StringBuffer buf = new StringBuffer();
		// The gang name prefix is shown only while the gang id is positive.
		if (this.gangCount > 0 && !CommonUtil.isNullOrEmpty(this.name)) {
			buf.append("[" + this.name + "]");
		}

		if (!CommonUtil.isNullOrEmpty(this.displayName)) {
			buf.append(this.displayName);
		} else {
			buf.append(this.playerId);
		}

		g.drawString(buf.toString(), (int) this.posX, (int) (this.posY - 70.0F), 34);
		g.resetColor();
	}

	@Override
	public void setAnimState(int state) {
		// layer keeps the state so spawnAttack can check it and setSpeedLevel can use it at the
		// end.
		this.layer = state;
		// State 0 restores range to level, 2 uses 1.5 times level (level 6 gives 9), 6/7 and 8/9
		// use Collision.reducedRange with frames 4 and 5, 3 and 4 take attackLevel and speedLevel2
		// as frames, 12 picks a track by stepCount; other states keep the current frame.
		if (state == 0) {
			this.moveRange = this.level;
			setFrameIndex(0);
		} else if (state == 1) {
			setFrameIndex(1);
		} else if (state == 2) {
			this.moveRange = (byte) (this.level * 3 / 2);
			setFrameIndex(2);
		} else if (state == 3) {
			setFrameIndex(this.attackLevel);
		} else if (state == 4) {
			setFrameIndex(this.speedLevel2);
		} else if (state == 5) {
			setFrameIndex(3);
		} else if (state != 7 && state != 6) {
			if (state != 9 && state != 8) {
				if (state == 10) {
					setFrameIndex(6);
				} else if (state == 12) {
					this.sprite.setTrackIndex(this.stepCount);
					this.sprite.setFrameIndex(0);
				}
			} else {
				this.moveRange = Collision.reducedRange;
				setFrameIndex(5);
			}
		} else {
			this.moveRange = Collision.reducedRange;
			setFrameIndex(4);
		}
		setSpeedLevel(this.layer);
	}

	@Override
	public void spawnAttack(Turret2 sprite, int hitValue, int x, int y, int factor, int knockback, int[] splashCodes, float attackScale) {
		// Hits are skipped in state 5, while invincible, for a zero or negative value, or once hp
		// is gone.
		if (this.layer != 5 && !this.invincible && hitValue > 0 && this.hp > 0) {
			if (sprite instanceof SimpleWeapon) {
				Log.debugLog("其他玩家" + this.playerId + "被刀攻击击中");
			} else if (sprite instanceof Turret) {
				Log.debugLog("其他玩家" + this.playerId + "被子弹攻击击中");
			} else if (sprite instanceof SeekerMissile) {
				Log.debugLog("其他玩家" + this.playerId + "被地雷攻击击中");
			} else {
				Log.debugLog("其他玩家" + this.playerId + "被未知武器攻击击中");
			}

			Weapon weapon = sprite.data;
			int weaponCode = weapon.typeId;
			int weaponLevel = weapon.level;
			Log.debugLog("其他玩家被攻击武器=" + weaponCode);
			Log.debugLog("其他玩家被攻击武器等级=" + weaponLevel);
			Log.debugLog("其他玩家被攻击子弹编号=" + sprite.ammoId);
			if (sprite instanceof SimpleWeapon) {
				SimpleWeapon swing = (SimpleWeapon) sprite;
				Weapon swingWeapon = swing.data;
				// A swing weapon with attack type 3 forces knockback 2.
				if (swingWeapon != null && swingWeapon.attackType == 3) {
					knockback = 2;
				}
			}

			// The hit goes to the server; this unit's hp is not changed here.
			GameServerClient.sendAttack(this.playerId, hitValue, knockback, attackScale, weaponCode, weaponLevel, sprite.ammoId);
		}

	}

	@Override
	public byte frameToState(int direction) {
		return 0;
	}

	@Override
	public void draw(Graphics g) {
		drawSelf(g);
		drawHpBar(g);
		this.drawNameTag(g);
		drawDamageText(g);
		drawInvincibleEffect(g);
	}

	@Override
	public void update() {
		updateAction();
		this.updateInvincible();
	}
}
