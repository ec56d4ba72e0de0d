/*
 * Draws a framed panel with a 31 px title strip that shows a single text line, above a ScrollText
 * body that holds the name and description lines added by setLabels.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.CanvasImage;
import drawing.Graphics;

public class StatusPanel {
	private CanvasImage background = ViewUtil.loadImageIfMissing(null, "/sys/ui_noteorn.png", 2, true);
	private short left;
	private short top;
	private short width;
	private short height;
	private String text;
	private short titleHeight;
	private ScrollText panel;

	public StatusPanel(int left, int top, int width, int height) {
		this.left = (short) left;
		this.top = (short) top;
		this.width = (short) width;
		this.height = (short) height;
		this.titleHeight = 31;
		this.text = "";
		// The body starts just below the title strip and is 31 px shorter than the panel.
		this.panel = new ScrollText((byte) 2, left, top +titleHeight, width,height - titleHeight, 5);
	}

	public void setLabels(String name, String desc) {
		this.panel.addPlain(name, desc, 9, 0xF2F2F2);
	}
	public void clear(){
		synchronized (this){
			panel.clear();
		}
	}

	public void draw(Graphics g) {
		g.setColor(0x3b3d3c);
		g.fillRect(left, top ,width,height);

		// The fills are layered: border, inner area, then three title strips, each 2 px shorter
		// than the one before, which leaves a shaded lower edge.
		g.setColor(0x636564);
		ViewUtil.drawRect(g,left,top,width,height);
		g.setColor(0x696b6a);
		g.fillRect(left+2,top+2,width-4,height-4);
		g.setColor(0x474948);
		g.fillRect(left+2,top+2,width-4,titleHeight);
		g.setColor(0x545655);
		g.fillRect(left+2, top+2,width-4,titleHeight-2);
		g.setColor(0x474948);
		g.fillRect(left+2, top+2,width-4,titleHeight-4);


		if (this.background != null) {
			g.drawImage(this.background, left+ width, top, 12);
		}

		if (this.text != null) {
			g.setColor(0xecf8a5);
			// Offsets the text inside the title strip; for example, a getMode() of 15 gives (27 -
			// 15) / 2 = 6 px below top + 2.
			int textOffsetY = this.top + 2+ (27 - CommonUtil.getMode()) /2;
			g.drawString(this.text, this.left + 8, textOffsetY, 9);
			g.setColor(0xf2f2f2);
			this.panel.render(g);
		}

		g.flush();
	}

	public void setText(String inText) {
		// Null is stored as an empty string, so draw's null check always passes and the body is
		// always rendered.
		this.text = inText == null ? "" : inText;
	}
}
