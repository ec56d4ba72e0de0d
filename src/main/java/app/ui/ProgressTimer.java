/*
 * Tracks a timed fill counted in seconds. While RUNNING, update sets current to the share of
 * target that matches the time passed between startTime and endTime; once endTime is reached it
 * sets current to target and returns to IDLE.
 */
package app.ui;

import app.core.TrackPlayer;

public class ProgressTimer {
   public static int IDLE = 0;
   public static int RUNNING = 1;
   public int current;
   public int elapsedSeconds;
   public long endTime;
   public int kind;
   public TrackPlayer listener;
   public int slot;
   public long startTime;
   public int state;
   public int target;
   public int width;
   public int x;
   public int y;

   public void update() {
      int now = (int)(System.currentTimeMillis() / 1000L);
      if(this.state == RUNNING) {
         if(this.endTime > (long)now) {
            // Example: start 100, end 200, now 150 and target 40 give 50 percent, so current
            // becomes 20.
            this.current = this.target * ((int)(((long)now - this.startTime) * 100L / (this.endTime - this.startTime))) / 100;
            return;
         }

         this.current = this.target;
         this.state = IDLE;
         this.elapsedSeconds = 0;
      }
   }
}
