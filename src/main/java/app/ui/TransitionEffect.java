/*
 * Frame-by-frame black screen transition. Each render call both draws the current frame and
 * advances offset, so one call is one animation step. startBackward picks one of three styles at
 * random and startForward reuses that style, running slide stripes, shrinking or growing grid
 * squares, or narrowing or widening columns. isIdle reports when neither direction is still
 * running.
 */
package app.ui;

import drawing.Graphics;

public class TransitionEffect {
    private byte type;
    private int offset;
    /**
     * Left uninitialised, so it is 0, the value that the random pick in startBackward can produce.
     */
    private static byte TYPE_SLIDE;
    private static byte TYPE_ZOOM = 1;
    private static byte TYPE_WIPE = 2;
    private boolean forward;
    private boolean backward;
    /**
     * Grid step for the zoom and wipe styles.
     */
    private int cellSize;
    private int screenWidth;
    private int screenHeight;

    public TransitionEffect() {
        this.cellSize = 30;
        this.screenWidth = Screen.width;
        this.screenHeight = Screen.height;
    }

    public boolean isIdle() {
        return !this.forward && !this.backward;
    }

    public void render(Graphics g) {
        g.setColor(0);
        if (this.type == TYPE_SLIDE) {
            if (this.forward) {
                // Stripes of width 4, 8, 12 and 16 sit 20 px apart, followed by a solid block from
                // offset + 80.
                g.fillRect(this.offset, 0, 4, this.screenHeight);
                g.fillRect(this.offset + 20, 0, 8, this.screenHeight);
                g.fillRect(this.offset + 40, 0, 12, this.screenHeight);
                g.fillRect(this.offset + 60, 0, 16, this.screenHeight);
                g.fillRect(this.offset + 80, 0, this.screenWidth, this.screenHeight);
                // Moves 20 px per frame; with a 320 px width, offsets 0 to 320 are drawn, which is
                // 17 frames, before 340 ends the run.
                this.offset += 20;
                if (this.offset > this.screenWidth) {
                    this.forward = false;
                }
            } else if (this.backward) {
                // the last frame is still drawn once the offset has reached zero
                if (this.offset >= 0) {
                    this.backward = false;
                }
                g.fillRect(this.offset, 0, 4, this.screenHeight);
                g.fillRect(this.offset + 20, 0, 8, this.screenHeight);
                g.fillRect(this.offset + 40, 0, 12, this.screenHeight);
                g.fillRect(this.offset + 60, 0, 16, this.screenHeight);
                g.fillRect(this.offset, 0, this.screenWidth, this.screenHeight);
                g.fillRect(this.offset + this.screenWidth + 4, 0, 16, this.screenHeight);
                g.fillRect(this.offset + this.screenWidth + 28, 0, 12, this.screenHeight);
                g.fillRect(this.offset + this.screenWidth + 52, 0, 8, this.screenHeight);
                g.fillRect(this.offset + this.screenWidth + 76, 0, 4, this.screenHeight);
                // Steps by 20 until the next step would pass 0, then clamps; for example with a
                // width of 310 the offset goes -310, -290 … -10, then 0.
                if (this.offset + 20 <= 0) {
                    this.offset += 20;
                } else {
                    this.offset = 0;
                }
            }
        } else if (this.type == TYPE_ZOOM) {
            // The + 1 adds a partial cell at the right and bottom edges.
            byte columns = (byte) (this.screenWidth / this.cellSize + 1);
            byte rows = (byte) (this.screenHeight / this.cellSize + 1);
            if (this.forward) {
                for (int col = 0; col < columns; col++) {
                    for (int row = 0; row < rows; row++) {
                        g.fillRect(col * this.cellSize, this.cellSize * row, this.offset, this.offset);
                    }
                }
                // Squares shrink from 30 to 0 in steps of 3, which is 11 drawn frames; -3 ends the
                // run.
                this.offset -= 3;
                if (this.offset < 0) {
                    this.forward = false;
                }
            } else if (this.backward) {
                for (int col = 0; col < columns; col++) {
                    for (int row = 0; row < rows; row++) {
                        g.fillRect(col * this.cellSize, this.cellSize * row, this.offset, this.offset);
                    }
                }
                this.offset += 3;
                // Squares grow from 0 to 30, which is 11 frames, and offset is reset to 0 for the
                // next start.
                if (this.offset > this.cellSize) {
                    this.backward = false;
                    this.offset = 0;
                }
            }
        } else if (this.type == TYPE_WIPE) {
            // Rounds the column count up so the last partial column is covered.
            int columns = this.screenWidth / this.cellSize;
            if (this.screenWidth % this.cellSize != 0) {
                columns++;
            }
            if (this.forward) {
                for (int col = 0; col < columns; col++) {
                    g.fillRect(col * this.cellSize, 0, this.cellSize - this.offset, this.screenHeight);
                }
                this.offset += 3;
                // Both wipe directions stop once offset reaches cellSize + 6 (36), after 12
                // frames, with offset values 0 to 33.
                if (this.offset >= this.cellSize + 6) {
                    this.forward = false;
                }
            } else if (this.backward) {
                for (int col = 0; col < columns; col++) {
                    g.fillRect(this.cellSize * col, 0, this.offset, this.screenHeight);
                }
                this.offset += 3;
                if (this.offset >= this.cellSize + 6) {
                    this.backward = false;
                    this.offset = 0;
                }
            }
        }
        g.resetColor();
    }

    /**
     * The wipe style is not reset here; it relies on the 0 left behind when a wipe run finishes.
     */
    public void startForward() {
        this.forward = true;
        this.backward = false;
        if (this.type == TYPE_SLIDE) {
            this.offset = 0;
        } else if (this.type == TYPE_ZOOM) {
            this.offset = this.cellSize;
        }

    }

    public void startBackward() {
        // The style is chosen only here, so a forward run without an earlier backward run uses the
        // default style 0.
        this.type = (byte)ViewUtil.randomInRange(0, 2);
        this.forward = false;
        this.backward = true;
        if (this.type == TYPE_SLIDE) {
            this.offset = -this.screenWidth;
        } else if (this.type == TYPE_ZOOM) {
            this.offset = 0;
        } else {
            this.offset = 0;
        }

    }
}
