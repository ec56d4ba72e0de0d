/*
 * Gives battle units invincibility, a rising "+ value" label, an HP bar that can flash, hit and
 * revive handling, and the mapping between animation types and sprite tracks. Player HP lives in
 * GameSave.currentStats (index 1 is current, index 0 is the bar's maximum), while PlayerEntity
 * keeps its own hp and maxHp; setHp, onHit, revive and drawHpBar each branch on which of the two
 * this is, and other subclasses are mostly left alone. The track layout is shared by
 * setFrameIndex, getDirectionFrame and frameToDirection: types 0 to 6 own four tracks each (0 to
 * 27), and types from 7 on own eight tracks each starting at 28.
 */
package app.ui;

import app.core.Log;
import app.core.TrackPlayer;
import drawing.Graphics;

public abstract class BattleUnit extends BattleActor {

    public int damageValue = 0;
    public int damageTimer;
    public boolean showDamage;
    public String displayName;


    /**
     * Invincibility state is set by startInvincible and cleared by updateInvincible once
     * invincibleDuration milliseconds have passed since invincibleStartTime.
     */
    boolean invincible;
    int invincibleDuration;
    long invincibleStartTime;
    TrackPlayer invincibleEffect;

    public int hp;
    public int maxHp;

    /**
     * flashing, flashTimer and flashCounter drive the HP bar flash in drawHpBar; flashTimer counts
     * the frames still left and flashCounter picks the colour phase.
     */
    boolean flashing;
    int flashTimer;
    int flashCounter;

    public byte level;

    public static final byte[] FRAMES_ODD = {7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 29};
    public static final byte[] FRAMES_EVEN = {8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 30};


    /**
     * The effect animation is loaded only for durations of 5000 ms or more, so shorter
     * invincibility runs without a visible effect.
     */
    public void startInvincible(int durationMs) {
        if (durationMs >= 5000) {
            invincibleEffect = ViewUtil.loadAniIfMissing(null, "/battle/invincible.av", -1, false);
            Log.debugLog("加载无敌动画");
        }
        invincibleDuration = durationMs;
        invincibleStartTime = System.currentTimeMillis();
        invincible = true;
    }

    /**
     * Has to be called regularly, for example once per tick, because nothing else ends
     * invincibility; clearing invincibleEffect also stops drawInvincibleEffect from drawing it.
     */
    public void updateInvincible() {
        if (invincible && System.currentTimeMillis() - invincibleStartTime >= invincibleDuration) {
            invincible = false;
            invincibleDuration = 0;
            invincibleStartTime = 0L;
            invincibleEffect = null;
        }
    }

    public void drawInvincibleEffect(Graphics g) {
        if (invincible && invincibleEffect != null) {
            invincibleEffect.render(g, (int) posX, (int) posY);
            invincibleEffect.advance(true);
        }
    }

    /**
     * Turns a track index back into its animation type. For example, 36 gives 36 / 4 = 9, which is
     * above 7, so it returns 7 + (36 - 28) / 8 = 8; tracks 28 to 35 all give 7.
     */
    public byte getDirectionFrame(int frameIndex) {
        int dir = frameIndex / 4;
        if (dir > 7) {
            return (byte) (7 + (frameIndex - 28) / 8);
        }
        return (byte) dir;
    }

    /**
     * The label rises one pixel per frame as damageTimer counts down: a timer of 15 draws it 65
     * pixels above posY and a timer of 5 draws it 75 above. The counter drops once per draw call,
     * so its starting value sets how many frames the label stays up.
     */
    public void drawDamageText(Graphics g) {
        if (showDamage) {
            g.setTint(1753445);
            g.drawText("+ " + damageValue, (int) posX, (int) (posY - 65.0F - (15 - damageTimer)), 34);
            g.resetTint();
            if (--damageTimer <= 0) showDamage = false;
        }
    }

    /**
     * For the Player, lastGain keeps the current stat from before the update. The death branch
     * runs only while layer is not 10, so a unit already at layer 10 doesn't re-enter the death
     * state. Units that are neither Player nor PlayerEntity return early and get no battle effect.
     */
    public void onHit(int status, int newHp, int effect, float knockback) {
        if (this instanceof Player) {
            GameSave.lastGain = GameSave.currentStats[1];
            setHp(newHp);
            GameSave.healWaiting = false;
            if (status > 0) GameScreen.instance.battleScreen.player.setFlashColor(0x9C0000);
            if (GameSave.currentStats[1] <= 0 && layer != 10) {
                targetEntity = null;
                setAnimState(10);
                GameScreen.instance.battleScreen.player.enterDeathState();
                MusicManager.stopAll();
            } else if (status > 0) {
                BattleScene.loadBloodEffects();
            }
        } else {
            if (!(this instanceof PlayerEntity)) return;
            setHp(newHp);
            if (((PlayerEntity) this).hp <= 0 && layer != 10) {
                setAnimState(10);
            }
        }
        // knockback is truncated to an int before it reaches loadBattleEffect.
        if (status > 0) loadBattleEffect(effect, (int) knockback, null);
    }

    /**
     * Only a PlayerEntity that isn't the Player is restored: its hp goes back to maxHp, layer is
     * reset to 0 and the sprite switches to the type 0 track.
     */
    public void revive() {
        if (this instanceof Player) return;
        if (!(this instanceof PlayerEntity)) return;
        ((PlayerEntity) this).hp = ((PlayerEntity) this).maxHp;
        layer = 0;
        setFrameIndex(0);
    }

    public void drawHpBar(Graphics g) {
        if (boundsRect != null) {
            // The bar is two thirds of the bounds width, centred on posX, and sits 3 pixels above
            // the top of the bounds. For example, a width of 60 gives barWidth 40 and barX = posX
            // - 20.
            int barWidth = boundsRect[2] * 2 / 3;
            int barX = (int) (posX - barWidth / 2);
            int barY = (int) (posY - boundsRect[3] - 3.0F);
            boolean isPlayer = this instanceof Player;
            int fillColor;
            int fillWidth;
            if (isPlayer) {
                fillColor = 0xFF00;
            } else {
                fillColor = 0xFF0000;
            }

            // The black rectangle is one pixel larger on each side than the 3-pixel-high fill, so
            // it frames the bar.
            g.setTint(0);
            g.fillRect(barX - 1, barY - 1, barWidth + 2, 5);
            g.resetTint();

            if (flashing) {
                flashCounter++;
                flashTimer--;
                if (flashTimer > 0) {
                    // While the flash runs, two of every three frames use the fill colour and
                    // every third frame uses white; when flashTimer reaches 0, flashing turns
                    // itself off.
                    int phase = flashCounter % 3;
                    if (phase < 2) {
                        g.setTint(fillColor);
                    } else {
                        g.setTint(0xFFFFFF);
                    }
                } else {
                    g.setTint(fillColor);
                    flashing = false;
                }
            } else {
                g.setTint(fillColor);
            }

            if (isPlayer) {
                int[] stats = GameSave.currentStats;
                // The float cast keeps the ratio from truncating to 0. For example, 40 * 50 / 100
                // gives a fill of 20 pixels; units that are neither Player nor PlayerEntity get
                // only the frame.
                fillWidth = (int) ((float) barWidth * stats[1] / stats[0]);
                g.fillRect(barX, barY, fillWidth, 3);
            } else if (this instanceof PlayerEntity) {
                fillWidth = (int) ((float) barWidth * hp / maxHp);
                g.fillRect(barX, barY, fillWidth, 3);
            }
        }

        g.resetTint();
    }

    /**
     * When frameToState is anything other than 12, the direction is the offset within the track
     * group. Frame 30 gives (30 - 20) % 8 = 2, and frame 10 gives 10 % 4 = 2. For state 12, the
     * current sizeX is returned unchanged.
     */
    @Override
    public byte frameToDirection(int frame) {
        byte dir;
        int state = frameToState(frame);
        byte stateGroup = 12;
        if (state != stateGroup) {
            if (frame / 4 > 5) {
                dir = (byte) ((frame - 20) % 8);
            } else {
                dir = (byte) (frame % 4);
            }
        } else {
            dir = sizeX;
        }
        return dir;
    }

    /**
     * The Player's value is written to both stat arrays, with the scaled copy ten times larger
     * (for example, 35 becomes 350).
     */
    public void setHp(int z) {
        if (this instanceof Player) {
            GameSave.currentStats[1] = z;
            GameSave.currentStatsScaled[1]  = z*10;
        } else if (this instanceof PlayerEntity) {
            ((PlayerEntity) this).hp = z;
        }
    }



    /**
     * sizeX serves as the offset inside a track group. Four-track types fold offsets 4 to 7 down
     * to 0 to 3. Type 8 with sizeX 5 gives track (8 - 7) * 8 + 5 + 28 = 41.
     */
    public void setFrameIndex(int animationType) {
        TrackPlayer anim = sprite;
        if (anim != null) {

            int frameBase;
            if (animationType <= 6) {
                if(sizeX>3) sizeX = (byte) (sizeX-4);
                frameBase = animationType * 4;
                frameBase = frameBase + sizeX;
            } else {
                frameBase = (animationType - 7) * 8;
                frameBase = sizeX + frameBase + 28;
            }

            // If the chosen track has no frames, both the offset and the track step back by 4,
            // into the first half of the eight-track group.
            if (anim.getTrackFrameCount(frameBase)<=0) {
                sizeX = (byte) (sizeX-4);
                frameBase = frameBase - 4;
            }

            // The track and frame are reset only when the track changes, so calling this every
            // tick doesn't restart a running animation.
            if (anim.getTrackIndex() != frameBase) {
                anim.setTrackIndex(frameBase);
                anim.setFrameIndex(0);
            }
        }
    }
}
