/*
 * Turret unit whose health is kept per id in a WeaponManager progress entry, so a new instance
 * resumes the stored value. The constructor derives engagement distance and path speed from level
 * progress; applyDamage raises health up to getHealthCap and syncs the level. draw() adds a
 * blinking ammo icon while the bullet item is out of stock and a rising "+N" text.
 */
package app.ui;

import app.core.Actor;
import drawing.CanvasImage;
import drawing.Graphics;
import net.PathListener;

/**
 * 炮塔
 */
public class TurretUnit extends Enemy implements PathListener {
	long lastCheck;
	
	private CanvasImage bulletIcon;
	int frameCounter;
	boolean hasTarget;
	private int pendingDamage = 0;
	private boolean showDamage;
	private int damageTimer;
	/** From the role: the most units of this kind placed at once. */
	int maxCount;
	/** Distance within which the turret engages, grown by level progress. */
	int maxDistance;

	/**
	 * 初始化炮塔模型
	 */
	public TurretUnit(int id, int range, int type, int direction, int offsetX, int offsetY) {
		super(range, type, direction, offsetX, offsetY);
		RoleInfo npcInfo = RoleRepository.getRole(id);
		this.id = id;
		this.kind = Actor.KIND_ONE;
		int sortId = npcInfo.sortOrder;
		this.maxCount = npcInfo.maxCount;
		int yearOffset = WeaponManager.getLevelProgress(id);
		// sortId * (1 + (progress - 1) * rate): sortId 100, progress 3, rate 0.5 gives 100 + 100 *
		// 2 * 0.5 = 200.
		this.maxDistance = (int) (sortId + sortId * (yearOffset - 1) * GameConfig.partnerMaxDisRate);
		this.diagonalMove = true;
		ProgressTimer entry = WeaponManager.getEntry(id);
		// First instance stores its health and the computeDamage target; later ones update the
		// entry and take its current value as health.
		if (entry == null) {
			entry = new ProgressTimer();
			entry.x = id;
			entry.current = this.health;
			entry.target = WeaponManager.computeDamage(id);
			WeaponManager.putEntry(id, entry);
		} else {
			entry.update();
			this.health = entry.current;
		}

		if (this.bulletItemId > 0) {
			AmmoConfig item = BulletManager.getAmmo(this.bulletItemId);
			if (item != null) {
				this.bulletIcon = ViewUtil.loadImageIfMissing(null,
						"/bullet/" + item.iconName, 1, true);
			}
		}

		// Adds step * progress * npcCommonAtkArg / 100: step 10, progress 3, arg 50 adds 15.
		this.pathSpeed = (int) (this.pathSpeed + this.pathSpeedStep * yearOffset * GameConfig.npcCommonAtkArg / 100.0D);
	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	public void findTarget() {
		super.findTarget();
	}

	/**
	 * Adds to health, clamped so it never passes the cap: health 90, cap 100, amount 30 adds 10;
	 * nothing shows at full health.
	 */
	public void applyDamage(int damage) {
		if (damage > 0) {
			if (this.health + damage > this.getHealthCap()) {
				damage = this.getHealthCap() - this.health;
			}

			if (damage > 0) {
				this.pendingDamage = damage;
				this.health += damage;
				this.showDamage = true;
				this.damageTimer = 15;
				WeaponManager.updateLevel(this.id, this.health);
			}
		}

	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		// Stock is checked at most once a second; hasTarget becomes true when the bullet item
		// count is zero.
		if (this.bulletItemId > 0 && System.currentTimeMillis() - this.lastCheck > 1000L) {
			if (ItemManager.getItemCount(ItemManager.getIdByCode(this.bulletItemId)) > 0) {
				this.hasTarget = false;
			} else {
				this.hasTarget = true;
			}

			this.lastCheck = System.currentTimeMillis();
		}

		// 弹药不足时闪烁显示子弹图标
		if (this.hasTarget && this.bulletIcon != null) {
			this.frameCounter++;
			// Icon shows on 3 of every 10 frames while out of ammo.
			if (this.frameCounter % 10 == 0 || this.frameCounter % 10 == 1 || this.frameCounter % 10 == 2) {
				g.drawImage(this.bulletIcon, (int) this.posX, (int) (this.posY - 66.0F), 34);
			}
		}

		if (Cheats.showHp) {
			g.setColor(16777215);
			g.drawString(this.health + "/" + this.getHealthCap(), (int) this.posX, (int) (this.posY - 65.0F), 34);
		}

		if (this.showDamage) {
			g.setColor(1753445);
			g.drawString("+ " + this.pendingDamage, (int) this.posX,
					(int) (this.posY - 65.0F - (float) (15 - this.damageTimer)), 34);
			// The text rises one pixel per frame for 15 frames, then hides.
			--this.damageTimer;
			if (this.damageTimer <= 0) {
				this.showDamage = false;
			}

			g.resetColor();
		}

	}
}
