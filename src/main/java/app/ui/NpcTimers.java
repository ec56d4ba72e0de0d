/*
 * Shows NPCs on the maze map for RUNNING ProgressTimers in WeaponManager.entries, but only when
 * the stage is 2 and the caller passes code 33. Each running timer gets one of eight fixed slots,
 * stored 1-based in its elapsedSeconds field (0 means none). The slot picks a position from
 * shangyuanPos and a facing from shangyuanDir. onNpcEvent adds a sprite for each slotted timer and
 * keeps it in the timer's listener, and drawNpcs draws a progress bar next to it. Once endTime, in
 * epoch seconds, has passed, the timer is reset to IDLE; drawNpcs and isNpcTimedOut also take its
 * sprite off the map.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.Graphics;
import java.util.Iterator;

public class NpcTimers {
   /**
    * Slot n uses row n - 1 here and in shangyuanDir. Slots 1 to 5 have facing 0 and slots 6 to 8
    * have facing 1.
    */
   static int[][] shangyuanPos = new int[][]{{40, 152}, {40, 216}, {40, 280}, {40, 344}, {40, 409}, {440, 280}, {440, 345}, {440, 408}};
   static int[] shangyuanDir = new int[]{0, 0, 0, 0, 0, 1, 1, 1};

   public static void onNpcEvent(int code) {
      if (WeaponManager.entries != null) {
         if (GameState2.stage == 2) {
            if (code == 33) {
               int curTime = (int)(System.currentTimeMillis() / 1000L);
               Iterator it = WeaponManager.entries.keySet().iterator();

               // The nested loops walk the keys once, skipping null entries and timers that are
               // not RUNNING, and return when the keys run out.
               while(true) {
                  while(true) {
                     ProgressTimer tmr;
                     do {
                        do {
                           if (!it.hasNext()) {
                              return;
                           }

                           Integer roleId = (Integer)it.next();
                           tmr = WeaponManager.getEntry(roleId);
                        } while(tmr == null);
                     } while(tmr.state != ProgressTimer.RUNNING);

                     if (tmr.elapsedSeconds > 0) {
                        if (curTime < tmr.endTime) {
                           // Facing 0 loads the default animation and facing 1 the right-facing
                           // one. The sprite is kept in listener so that it can be removed when
                           // the timer ends.
                           if (shangyuanDir[tmr.elapsedSeconds - 1] == 0) {
                              TrackPlayer ani = ViewUtil.loadAni("/role/npc_shangyuan.av", 0);
                              ani.setPosition(shangyuanPos[tmr.elapsedSeconds - 1][0], shangyuanPos[tmr.elapsedSeconds - 1][1]);
                              GameScreen2.mazeMap.addSprite(ani);
                              tmr.listener = ani;
                           } else if (shangyuanDir[tmr.elapsedSeconds - 1] == 1) {
                              TrackPlayer ani = ViewUtil.loadAni("/role/npc_shangyuan_right.av", 0);
                              ani.setPosition(shangyuanPos[tmr.elapsedSeconds - 1][0], shangyuanPos[tmr.elapsedSeconds - 1][1]);
                              GameScreen2.mazeMap.addSprite(ani);
                              tmr.listener = ani;
                           }
                        } else {
                           // An expired timer is reset here without a sprite being added.
                           tmr.state = ProgressTimer.IDLE;
                           tmr.elapsedSeconds = 0;
                           tmr.current = tmr.target;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public static void assignNpcSlot(ProgressTimer timer) {
      int[] assigned = null;
      // Collects the slots held by running timers. A timer that already holds a slot keeps it.
      Iterator it = WeaponManager.entries.keySet().iterator();

      while(it.hasNext()) {
         Integer id = (Integer)it.next();
         ProgressTimer tm = WeaponManager.getEntry(id);
         if (tm.state == ProgressTimer.RUNNING && tm.elapsedSeconds > 0) {
            if (tm == timer) {
               return;
            }

            assigned = CommonUtil.appendInt(assigned, tm.elapsedSeconds);
         }
      }

      // slots are numbered from 1; take the first one not in use
      for(byte i = 0; i < shangyuanPos.length; ++i) {
         // For example, with slots 1 and 3 in use the timer gets 2. With all eight taken, the
         // timer's slot is left unchanged.
         if (!CommonUtil.containsInt(assigned, i + 1)) {
            timer.elapsedSeconds = i + 1;
            return;
         }
      }

   }

   private static void drawBar(Graphics g, int x, int y, int t) {
      g.setColor(0);
      // A 32x5 backing is drawn one pixel outside a bar of up to 30 px, scaled by t percent: t 50
      // gives 15 px.
      g.fillRect(x - 1, y - 1, 32, 5);
      g.setColor(65280);
      g.fillRect(x, y, (int)((float)30 * (float)t / 100.0F), 3);
      g.reset();
   }

   public static void drawNpcs(Graphics g, int code) {
      if (WeaponManager.entries != null) {
         if (GameState2.stage == 2) {
            if (code == 33) {
               int curTime = (int)(System.currentTimeMillis() / 1000L);
               Iterator it = WeaponManager.entries.keySet().iterator();

               while(true) {
                  while(true) {
                     ProgressTimer tmr;
                     do {
                        do {
                           if (!it.hasNext()) {
                              return;
                           }

                           Integer roleId = (Integer)it.next();
                           tmr = WeaponManager.getEntry(roleId);
                        } while(tmr == null);
                     } while(tmr.state != ProgressTimer.RUNNING);

                     if (tmr.elapsedSeconds > 0) {
                        int npcX = shangyuanPos[tmr.elapsedSeconds - 1][0];
                        int npcY = shangyuanPos[tmr.elapsedSeconds - 1][1];
                        if (tmr.endTime - (long)curTime > 0L) {
                           tmr.update();
                           // After update(), the fill is current * 100 / target; for example, 45
                           // of 90 gives 50.
                           int t = tmr.current * 100 / tmr.target;
                           // The bar offset depends on facing. Slot 1 at (40, 152) gets its bar at
                           // (61, 130), and slot 6 at (440, 280) gets it at (389, 258).
                           if (shangyuanDir[tmr.elapsedSeconds - 1] == 0) {
                              npcX += 21;
                              npcY -= 22;
                              drawBar(g, npcX, npcY, t);
                           } else if (shangyuanDir[tmr.elapsedSeconds - 1] == 1) {
                              npcX -= 51;
                              npcY -= 22;
                              drawBar(g, npcX, npcY, t);
                           }
                        } else {
                           // Expired: the timer is reset to IDLE with a full count and its sprite
                           // is taken off the map.
                           tmr.current = tmr.target;
                           tmr.state = ProgressTimer.IDLE;
                           tmr.elapsedSeconds = 0;
                           TrackPlayer listener = tmr.listener;
                           if (listener != null) {
                              GameScreen2.mazeMap.removeSprite(listener);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public static boolean isNpcTimedOut(int roleId) {
      // True only for a RUNNING timer whose role canRevive and whose endTime is still ahead. An
      // expired running timer is reset and its sprite removed whatever canRevive is, and a missing
      // timer gives false.
      boolean flag = false;
      if (WeaponManager.entries != null) {
         int curTime = (int)(System.currentTimeMillis() / 1000L);
         ProgressTimer tmr = (ProgressTimer)WeaponManager.entries.get(roleId);
         if (tmr != null && tmr.state == ProgressTimer.RUNNING) {
            RoleInfo role = RoleRepository.getRole(roleId);
            if (role.canRevive) {
               if (curTime < tmr.endTime) {
                  flag = true;
               } else {
                  tmr.state = ProgressTimer.IDLE;
                  tmr.elapsedSeconds = 0;
                  tmr.current = tmr.target;
                  if (tmr.listener != null) {
                     GameScreen2.mazeMap.removeSprite(tmr.listener);
                  }
               }
            } else if (curTime >= tmr.endTime) {
               tmr.state = ProgressTimer.IDLE;
               tmr.elapsedSeconds = 0;
               tmr.current = tmr.target;
               if (tmr.listener != null) {
                  GameScreen2.mazeMap.removeSprite(tmr.listener);
               }
            }
         }
      }

      return flag;
   }
}
