/*
 * Shop card drawn as an actor for one product: either a real-money purchase or gold bought with
 * diamonds. canMoveTo serves as the tap handler: a point inside the card's box starts the purchase
 * flow and returns true. The other Actor overrides all return false, so the card never finishes,
 * moves, uses skills or takes hits.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.CanvasImage;
import drawing.Graphics;
import net.Callback2;

public class PayCardItem extends Actor {
	public CanvasImage cardBack = ViewUtil.loadImage("/pay/card_back.png", 2);
	public CanvasImage yellowButton = ViewUtil.loadImage("/pay/button_yellow_back.png", 2);
	public CanvasImage diamondIcon = ViewUtil.loadImage("/pay/button_diamond.png", 2);
	public CanvasImage extraIcon;
	ChannelInfo product;

	public PayCardItem(ChannelInfo product) {
		// A url of "0" means the card has no extra icon.
		if (!product.url.equals("0")) {
			this.extraIcon = ViewUtil.loadImage(product.url, 2);
		}

		// Hit box takes the size of the card background.
		this.hitWidth = (short) this.cardBack.getWidth();
		this.hitHeight = (short) this.cardBack.getHeight();
		this.product = product;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public boolean canUseSkill(int i) {
		return false;
	}

	@Override
	public boolean canMove(int direction) {
		return false;
	}

	@Override
	public boolean canMoveTo(int x, int y) {
		// The tap is tested as a zero-size rectangle against the card box.
		if (CommonUtil.rectOverlaps(x, y, 0, 0, this.posX, this.posY, this.hitWidth, this.hitHeight)) {
			// Drop effects start at the card's horizontal centre, 41 pixels below its top.
			ItemDropManager.spawnX = this.posX + this.hitWidth / 2;
			ItemDropManager.spawnY = this.posY + 41;
			// Max count 1 buys packageName with real money, 2 trades diamonds (level) for gold
			// (width); other values do nothing but still consume the tap.
			if (this.product.getMaxCount() == 1) {
				BillingManager.getInstance().startPurchase(this.product.packageName, null);
			} else if (this.product.getMaxCount() == 2) {
				if (GameSave.getTotalDiamond() >= this.product.level) {
					Callback2 dialog = new Callback2() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onDismiss() {
						}

						@Override
						public void onConfirm() {
							// Diamonds are spent at confirm time, and gold is granted only if
							// spendDiamond reports success.
							if (GameSave.spendDiamond(PayCardItem.this.product.level)) {
								int amount = PayCardItem.this.product.width;
								// Gold divided by 30, at least 1: 100 gold gives 3, 20 gold gives
								// 1, passed with the amount to spawnItems.
								int cashAmount = amount / 30;
								if (cashAmount <= 0) {
									cashAmount = 1;
								}

								ItemDropManager.spawnItems(Screen.width / 2, Screen.height / 2, 1, 0, amount, cashAmount, true);
								PathManager.requestGo(
										LangText.localize("购买") + " " + PayCardItem.this.product.width + " " + LangText.localize("金币") + " "
												+ LangText.localize("成功"));
							}

						}
					};
					PathManager.requestActionWith(
							LangText.localize("确定花费") + " " + this.product.level + " " + LangText.localize("钻石") + " "
									+ LangText.localize("购买") + " " + this.product.width + " " + LangText.localize("金币") + "?",
							(byte) 9, dialog);
				} else {
					// Short on diamonds: the money counter's centre becomes the drop target and a
					// stone product is sought for the shortfall, e.g. price 50 with 30 held asks
					// for 20.
					int[] spawnCoords = ItemMenu.instance.getMoneyCenter();
					ItemDropManager.spawnWidth = spawnCoords[0];
					ItemDropManager.spawnHeight = spawnCoords[1];
					String stoneId = BillingManager.findStoneIdForAmount(this.product.level - GameSave.getTotalDiamond());
					// When no stone product matches, the tap does nothing further.
					if (stoneId != null) {
						BillingManager.getInstance().startPurchase(stoneId, null);
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void render(Graphics g) {
		g.drawImage(this.cardBack, this.posX, this.posY, 9);
		g.drawImage(this.yellowButton, this.posX + this.cardBack.getWidth() / 2 + 4, this.posY + 101, 18);
		if (this.product.getMaxCount() == 1) {
			// Real-money cards show "$" plus the title on the yellow button; diamond cards show
			// the icon and the diamond price instead.
			ViewUtil.drawTextCentered(g, "$" + this.product.title,
					1 + (this.posX + this.cardBack.getWidth() / 2), this.posY + 100, 16777215, 0, 18);
		} else if (this.product.getMaxCount() == 2) {
			g.drawImage(this.diamondIcon, this.posX + 28, this.posY + 98, 18);
			ViewUtil.drawTextCentered(g, String.valueOf(this.product.level),
					this.posX + this.cardBack.getWidth() / 2 + 6, this.posY + 100, 16777215,
					0, 18);
		}

		g.setColor(16764751);
		g.drawString(String.valueOf(this.product.width), this.posX + this.cardBack.getWidth() / 2, this.posY + 61, 18);
		// A description of "0" means no banner is drawn.
		if (!this.product.description.equals("0")) {
			g.setColor(1202538);
			g.fillRect(this.posX, this.posY + 69, this.cardBack.getWidth(), 17);
			g.setColor(16776960);
			g.drawString(this.product.description, this.posX + this.cardBack.getWidth() / 2, this.posY + 78, 18);
			g.resetColor();
		}

		if (this.extraIcon != null) {
			g.drawImage(this.extraIcon, this.posX + this.cardBack.getWidth() / 2, this.posY + 31, 18);
		}

	}

	@Override
	public boolean checkHit(int targetX, int targetY, int z) {
		return false;
	}

	@Override
	public boolean checkCollision(int x, int y, int w) {
		return false;
	}

	@Override
	public boolean checkRange(int x, int y, int r) {
		return false;
	}
}
