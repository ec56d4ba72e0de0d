/*
 * Lays out wrapped text lines in a clipped box and animates them according to the container mode
 * chosen at construction. addText strips inline color markup into parallel span arrays, wraps the
 * block into one TextLine per chunk, and splits spans at chunk ends. Each TextLine.draw then
 * paints its text and overlays the spans of its block in their colors. render must run every
 * frame: the first call starts the mode, and later calls advance scrolling or the typewriter
 * reveal and draw. onKey and handleInput feed keys in, and isFinished reports completion.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;
import java.util.Vector;

public class ScrollText {

    private Vector<TextLine> lines;

    /**
     * One wrapped chunk with its own reveal state; start is its character offset in the block's
     * stripped text, which ties it to the spans recorded for that block.
     */
    class TextLine {
        private boolean revealing;

        private boolean started;
        private int revealedCount;

        private byte mode;
        private String text;
        // bit 1: left-aligned, bit 2: horizontally centered
        private int alignment;
        private int color;
        private int size;
        private int block;
        private short start;
        public int height;

        public TextLine(byte mode, String text, int alignment, int color, int size, int block, short start){
            this.mode = mode;
            this.text = text;
            this.alignment = alignment;
            this.color = color;
            this.size = size;
            this.block = block;
            this.start = start;

            // setRevealing only takes effect in container modes 3 and 4, so lines in other modes
            // never reveal and are drawn whole.
            this.height = lineHeight();
            this.setRevealing(true);
        }

        private void drawSegment(Graphics g, String text, int x, int y, int color, int size, int alignment){
            if (text == null || text.equals("")) return;
            // Line mode 1 draws with drawString in the given color and anchor; mode 2 goes through
            // ViewUtil.drawTextCentered with size; other values draw nothing.
            if (this.mode == 1){
                g.setColor(color);
                g.drawString(text, x, y, alignment);
                g.flush();
            }else if (this.mode == 2){
                ViewUtil.drawTextCentered(g, text, x, y, color, size, alignment);
            }
        }

        /**
         * Reveals one character per call after a skip, otherwise only on frames where frameCount
         * is a multiple of 4. Counting stops at length minus one and the next step ends revealing:
         * a 5-character line shows 0 to 4 characters over four steps, then all 5.
         */
        private void advanceReveal(){
            if (!this.revealing || !this.started) return;
            if (ScrollText.this.skipped){
                if (revealedCount < text.length() - 1){
                    revealedCount += 1;
                }else{
                    this.revealing = false;
                }
            }else{
                if (GameScreen.instance.frameCount % 4 != 0) return;
                if (revealedCount < text.length() - 1){
                    revealedCount += 1;
                }else{
                    this.revealing = false;
                }
            }
        }

        public boolean isDone(){
            return !(this.revealing);
        }

        public void begin(){
            this.started = true;
        }

        public void draw(Graphics g, int x, int y){
            String temp;
            this.advanceReveal();

            if (this.mode != 1 && this.mode != 2) return;
            if (this.text == null) return;

            if (this.revealing){
                temp = this.text.substring(0, this.revealedCount);
            }else{
                temp = this.text;
            }

            // Bit 1 draws from x, and bit 2 from the box center with the alignment as anchor; with
            // neither bit set the base text is skipped, but spans still draw.
            if ((this.alignment & 1) == 1){
                this.drawSegment(g, temp, x, y, this.color, this.size, this.alignment);
            }else if ((this.alignment & 2) == 2){
                this.drawSegment(g, temp, x + width / 2, y, this.color, this.size, this.alignment);
            }

            // Overlays color spans: only spans of this line's block whose start falls within this
            // line's character range apply.
            for (int i=0; lineBlocks != null && i < lineBlocks.length; i++){
                if (this.block != lineBlocks[i] || lineStarts[i] < this.start || lineStarts[i] > this.start + this.text.length() - 1) continue;

                int offset = lineStarts[i] - this.start;
                int endOffset = offset + lineLengths[i];
                int cursorX = 0;

                // cursorX is the width of the text before the span; for centered lines it also
                // adds the line's left edge, e.g. box width 200 and a 60-pixel line put that edge
                // at 100 - 30 = 70.
                if (offset >= 0){
                    if ((this.alignment & 1) == 1){
                        cursorX = CommonUtil.textWidth(this.text.substring(0, offset));
                    }else if((this.alignment & 2) == 2){
                        cursorX = width / 2 - CommonUtil.textWidth(this.text) / 2 + CommonUtil.textWidth(this.text.substring(0, offset));
                    }
                }

                String subLine = this.text.substring(offset, endOffset);
                // While revealing, the span is cut at revealedCount, and a span not yet reached
                // becomes empty, which drawSegment skips.
                if (this.revealing){
                    if (this.revealedCount > offset){
                        if (this.revealedCount < endOffset){
                            subLine = this.text.substring(offset, this.revealedCount);
                        }
                    }else{
                        subLine = "";
                    }
                }
                if (lineColors != null && i < lineColors.length){
                    this.drawSegment(g, subLine, x + cursorX, y, lineColors[i], this.size, 9);
                }
            }
        }

        public void setRevealing(boolean revealing){
            if (ScrollText.this.mode != 3 && ScrollText.this.mode != 4) return;
            this.revealing = revealing;
        }
    }

    /**
     * Parallel span arrays, together with lineColors: block index, start in the block's stripped
     * text, length and color for every span of every block; each edit must touch all four
     * together.
     */
    private int[] lineBlocks;
    private short[] lineStarts;
    private int[] lineLengths;

    private int contentHeight;
    private int scrollOffset;
    private boolean started;
    private int blockIndex = 0;
    private boolean paused;
    private long lastTime;

    private TextLine currentLine;
    /**
     * In modes 3 and 4, currentIndex is the line being revealed and endIndex the last line of the
     * visible page.
     */
    private byte currentIndex;
    private byte endIndex;
    private boolean busy;

    private boolean skipped;

    private int[] lineColors;
    private final short pauseDelay = 2000;

    // 1: plain, 2: timed auto-scroll, 3: typewriter paged by keys, 4: typewriter scrolling line by line
    private byte mode;
    private byte margin;
    private int textX;
    private int textY;
    private int width;
    private int height;
    private byte linesPerPage;
    private boolean finished;

    public ScrollText(byte mode, int x, int y, int width, int height, int margin){
        this.mode = mode;
        this.margin = (byte)margin;
        // The margin insets x, y and width, but height only loses a fixed 10; linesPerPage counts
        // whole lines, e.g. height 110 and line height 20 give 100 / 20 = 5.
        this.textX = x + this.margin;
        this.textY = y + this.margin;
        this.width = width - this.margin * 2;
        this.height = height - 10;
        this.linesPerPage = (byte)(this.height / this.lineHeight());
        lines = new Vector<TextLine>();
    }

    private void addText(byte mode, String text, String delimiter, int alignment, int color, int size){
        if (text == null || text.equals("") || width <= 0) return;

        text = parseMarkup(this.blockIndex, text, delimiter);
        String[] wrapped = CommonUtil.wrapTextLines(text, delimiter, width);

        short[] starts = null;
        short[] lengths = null;
        short acc = 0;

        for (short i=0; i<wrapped.length; i++){
            starts = CommonUtil.appendShort(starts, acc);
            lengths = CommonUtil.appendShort(lengths, wrapped[i].length());
            acc += wrapped[i].length();

            TextLine line = new TextLine(mode, wrapped[i], alignment, color, size, blockIndex, starts[i]);
            lines.addElement(line);
            contentHeight += this.lineHeight();
        }

        // Splitting must happen before blockIndex moves on, since adjustSpans only examines spans
        // of the current block.
        this.adjustSpans(starts, lengths);
        this.blockIndex += 1;
    }

    private void draw(Graphics g){
        Cheats.drawBackground(g, textX, textY, width, height);
        g.setClip(0, textY, Screen.width, height);
        boolean vclip = false;
        int vstate = 0;

        try{
            // The scroll offset is applied only when content overflows and is undone in finally
            // with the same value, so it is reverted even when a line throws.
            if (contentHeight > height){
                vstate = scrollOffset;
                CommonUtil.addOffset("ScrollText 345",g, 0, vstate);
                vclip = true;
            }

            int accHeight = 0;
            for (int i=0; i<lines.size(); i++){
                TextLine line = (TextLine)lines.elementAt(i);

                if (scrollOffset + accHeight + this.lineHeight() >= 0 && height - (scrollOffset + accHeight - this.lineHeight()) >= 0){
                    line.draw(g, textX, textY + accHeight);
                }

                accHeight += line.height;
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
        finally{
            if (vclip){
                CommonUtil.addOffset("ScrollText 360",g, 0, -vstate);
            }
            g.restoreState();
        }
    }

    private int lineHeight(){
        return CommonUtil.getMode();
    }

    private void start(){
        if (started) return;
        if (this.mode == 2){
            lastTime = System.currentTimeMillis();
        }else if(this.mode == 1){

        }else if (this.mode == 3 || this.mode == 4){
            this.endIndex = (byte)(linesPerPage - 1);
            if (endIndex > lines.size() - 1){
                endIndex = (byte)(lines.size() - 1);
            }

            currentLine = (TextLine)lines.elementAt(currentIndex);
            currentLine.begin();
        }

        started = true;
    }

    /**
     * Mode 2 cycle, only when content overflows: wait pauseDelay at the top, then, while paused is
     * true, move up one pixel per call to the bottom, wait pauseDelay again and jump back to 0.
     * With content 300 and height 100 the move takes 200 calls.
     */
    private void scrollTimed(){
        if (contentHeight > height){
            if (paused){
                scrollOffset -= 1;
                if (scrollOffset <= -(contentHeight - height)){
                    paused = false;
                    lastTime = System.currentTimeMillis();
                }
            }else{
                long nowTime = System.currentTimeMillis();

                if (nowTime - lastTime >= pauseDelay){
                    if (scrollOffset <= -(contentHeight - height)){
                        scrollOffset = 0;
                        lastTime = System.currentTimeMillis();
                        return;
                    }

                    if (scrollOffset == 0){
                        lastTime = 0;
                        paused = true;
                    }
                }
            }
        }
    }

    /**
     * When the current line is fully shown, the next one starts if it is on the page; finished is
     * set only once the current line is the last line overall. In mode 3, progress waits at
     * endIndex until onKey turns the page.
     */
    private void advanceLine(){
        if (!currentLine.isDone()) return;
        if (currentIndex < endIndex){
            currentLine = (TextLine)lines.elementAt(++currentIndex);
            currentLine.begin();
        }else if (currentIndex >= (lines.size() - 1)){
            finished = true;
        }
    }

    /**
     * Mode 4: once the page's last line is done and more lines remain, the view scrolls up one
     * line and the page grows by one, so advanceLine starts that line on the next frame.
     */
    private void scrollToNext(){
        TextLine line = (TextLine)lines.elementAt(endIndex);
        if (!line.isDone()) return;
        if (endIndex < lines.size() - 1){
            scrollOffset -= this.lineHeight();
            endIndex += 1;
            if (endIndex > lines.size() - 1){
                endIndex = (byte)(lines.size() - 1);
            }
        }
    }

    // Strips inline color markup of the form <0xRRGGBB...> and records each colored span.
    private String parseMarkup(int block, String text, String delimiter){
        int scanIndex = 0;
        // Each pass records a span at the marker, then removes the 9-character opening and the
        // closing bracket. E.g. "ab<0x123456hi>c" gives open 2, close 13 and length 13 - 2 - 9 =
        // 2, and the text becomes "abhic" with the span at 2; scanning resumes at 13 - 9 = 4, just
        // after the span.
        while (scanIndex < text.length() - 1 && text.indexOf("<0x", scanIndex) != -1){
            int openIndex = text.indexOf("<0x", scanIndex);
            int closeIndex = text.indexOf(">", scanIndex);

            lineBlocks = CommonUtil.appendInt(lineBlocks, block);
            lineStarts = CommonUtil.appendShort(lineStarts, openIndex);
            lineLengths = CommonUtil.appendInt(lineLengths, closeIndex - openIndex - 9);
            lineColors = CommonUtil.appendInt(lineColors, CommonUtil.parseInt(text.substring(openIndex + 1, openIndex + 9)));

            text = text.substring(0, openIndex) + text.substring(openIndex + 9, closeIndex) + text.substring(closeIndex + 1, text.length());
            scanIndex = closeIndex - 9;
        }

        // Span starts in this block move left by the number of delimiters before them, and the
        // appended final position gives every start a match. E.g. in "ab|cd" with delimiter "|", a
        // span at 3 moves to 2.
        if (delimiter != null && lineStarts != null && text.indexOf(delimiter) != -1){
            int[] delimiterPositions = null;
            int cursor = 0;
            while (cursor < text.length() - 1 && text.indexOf(delimiter, cursor) != -1){
                delimiterPositions = CommonUtil.appendInt(delimiterPositions, text.indexOf(delimiter, cursor));
                cursor = delimiterPositions[delimiterPositions.length - 1] + 1;
            }
            delimiterPositions = CommonUtil.appendInt(delimiterPositions, text.length() - 1);

            for (int li=0; li<lineStarts.length; li++){
                if (lineBlocks[li] != block) continue;
                for (int di=0; di<delimiterPositions.length; di++){
                    if (lineStarts[li] < delimiterPositions[di]){
                        lineStarts[li] -= di;
                        break;
                    }
                }
            }
        }

        return text;
    }

    // Splits colored spans that run past the end of a wrapped line.
    private void adjustSpans(short[] chunkStarts, short[] chunkLengths){
        // A current-block span that starts inside chunk ci and ends past it becomes a head clipped
        // at the chunk end, plus, if another chunk follows, a tail of the overflow length starting
        // there. E.g. chunks at 0 (length 10) and 10, with a span at 8 of length 5: overflow 12 -
        // 9 = 3, head at 8 with length 2, tail at 10 with length 3.
        if (lineStarts == null) return;
        int total = lineStarts.length;

        int li = 0;
        while (li < total){
            boolean keep = true;

            for (int ci=0; ci<chunkStarts.length; ci++){
                if (blockIndex != lineBlocks[li]) continue;
                boolean startsInside = lineStarts[li] >= chunkStarts[ci] && lineStarts[li] <= chunkStarts[ci] + chunkLengths[ci] - 1;
                boolean endsAfter = lineStarts[li] + lineLengths[li] - 1 > chunkStarts[ci] + chunkLengths[ci] - 1;
                if (startsInside && endsAfter){
                    int duplicateStart = lineBlocks[li];
                    int overflow = lineStarts[li] + lineLengths[li] - 1 - (chunkStarts[ci] + chunkLengths[ci] - 1);

                    // Pieces are appended at the end and the original is removed, so li does not
                    // advance and the pieces are checked again, splitting any that still overflow.
                    lineBlocks = CommonUtil.appendInt(lineBlocks, duplicateStart);
                    lineStarts = CommonUtil.appendShort(lineStarts, lineStarts[li]);
                    lineLengths = CommonUtil.appendInt(lineLengths, lineLengths[li] - overflow);
                    lineColors = CommonUtil.appendInt(lineColors, lineColors[li]);

                    if (ci + 1 < chunkStarts.length){
                        lineBlocks = CommonUtil.appendInt(lineBlocks, lineBlocks[li]);
                        lineStarts = CommonUtil.appendShort(lineStarts, (short)chunkStarts[ci + 1]);
                        lineLengths = CommonUtil.appendInt(lineLengths, overflow);
                        lineColors = CommonUtil.appendInt(lineColors, lineColors[li]);
                    }

                    lineBlocks = CommonUtil.removeIntAt(lineBlocks, li);
                    lineStarts = CommonUtil.removeShortAt(lineStarts, li);
                    lineLengths = CommonUtil.removeIntAt(lineLengths, li);
                    lineColors = CommonUtil.removeIntAt(lineColors, li);

                    keep = false;
                }
            }

            if (keep){
                li++;
            }else{
                total = lineStarts.length;
            }
        }
    }

    public void addAutoScroll(String text, String delimiter, int alignment, int color, int size){
        addText((byte)2, text, delimiter, alignment, color, size);
    }

    public void addPlain(String text, String delimiter, int alignment, int color){
        addText((byte)1, text, delimiter, alignment, color, 0);
    }

    /**
     * Clears text and spans so block numbering restarts at 0; started, the page indices, finished
     * and skipped keep their values.
     */
    public void clear(){
        this.lines.removeAllElements();

        this.contentHeight = 0;
        this.scrollOffset = 0;
        this.blockIndex = 0;
        this.lineBlocks = null;
        this.lineStarts = null;
        this.lineLengths = null;
        this.lineColors = null;
        this.paused = false;
        this.lastTime = 0;
    }

    public boolean isFinished(){
        if (this.mode == 3 || this.mode == 4){
            if (this.finished){
                return true;
            }else{
                return false;
            }
        }else{
            if (scrollOffset <= -(contentHeight - height)){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Ignored before the first render. In mode 3, key 8 or 10 turns the page by linesPerPage
     * (scroll and endIndex, capped at the last line) when the page's last line is done; otherwise
     * it ends the reveal of lines currentIndex to endIndex. In other modes any key sets skipped.
     */
    public void onKey(int keyMask){
        if (!this.started) return;

        if (this.mode == 3){
            if (keyMask == 8 || keyMask == 10){
                TextLine line = (TextLine)lines.elementAt(endIndex);
                if (line.isDone()){

                    if (endIndex < lines.size() - 1){
                        this.scrollOffset -= linesPerPage * this.lineHeight();
                        endIndex += linesPerPage;
                        if (endIndex > lines.size() - 1){
                            endIndex = (byte)(lines.size() - 1);
                        }
                    }
                }else{
                    if (!this.busy){
                        this.busy = true;

                        for (int i=this.currentIndex; i<=this.endIndex; i++){
                            TextLine ln = (TextLine)lines.elementAt(i);
                            ln.setRevealing(false);
                        }

                        this.busy = false;
                    }
                }
            }
        }else{
            this.skipped = true;
        }
    }

    public void render(Graphics g){
        this.start();

        if (contentHeight > 0){
            if (this.mode == 2){
                scrollTimed();
            }else if (this.mode == 1){

            }else if (this.mode == 3){
                advanceLine();
            }else if (this.mode == 4){
                advanceLine();
                scrollToNext();
            }

            draw(g);
        }
    }

    /**
     * Polls held keys on each call: key 1 scrolls up 4 pixels, clamped at 0; keys 6, 8 and 10
     * scroll down 4, clamped at the bottom limit.
     */
    public void handleInput(){
        if (!started) return;
        if (GameScreen.instance.isKeyPressed(1)){
            scrollOffset += 4;

            if (scrollOffset > 0){
                scrollOffset = 0;
            }
        }else if (GameScreen.instance.isKeyPressed(6)
                || GameScreen.instance.isKeyPressed(8)
                || GameScreen.instance.isKeyPressed(10)){
            scrollOffset -= 4;

            if (scrollOffset < -(contentHeight - height)){
                scrollOffset = -(contentHeight - height);
            }
        }
    }

}
