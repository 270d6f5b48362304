package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollBar extends Item {
	protected int barColor;
	
	protected Length scrollModel;
	protected boolean enabled=true;
	protected int thumbOffset;
	protected int thumbSize;
	protected int minThumbSize=1;
	protected int viewHeight;
	protected boolean visible;
	protected boolean needsRelayout;
	private int position;
	private int maxPosition;
	
	public ScrollBar() {
		
	}
	
	public ScrollBar(AttributeMap style) {
		super(style);
	}
	
	/**
	 * Updates the thumb for the given scroll state.
	 * @return the bar width, or 0 when the bar is hidden
	 */
	public int update(int availWidth, int visibleHeight, int fullHeight, int scrollOffset, int w, int currentHeight, int totalHeight, int vel) {
		this.maxPosition=fullHeight;
		this.position=visibleHeight;
		
		if(visibleHeight<fullHeight && fullHeight!=0) {
			int oldOffset=thumbOffset;
			int oldSize=thumbSize;
			visible=true;
			viewHeight=visibleHeight;
			
			// E.g. visibleHeight 100, fullHeight 400, scrollOffset -200 gives offset 50 and size 25;
			// scrollOffset 50 gives offset -12, so size drops to 13 and offset to 0.
			thumbOffset=-scrollOffset*visibleHeight/fullHeight;
			int size=visibleHeight*visibleHeight/fullHeight;
			if(thumbOffset<0) { //Adjust if thumb offset is negative.
				size+=thumbOffset;
				thumbOffset=0;
			}
			
			// reposition unless already laid out with this view height
			if(!layoutDone || viewHeight!=height) {
			    adjustPosition(availWidth, availWidth, visibleHeight);
			}

			height=viewHeight;
			
		    if(size<minThumbSize) { //Ensure that a minimum thumb is visible
		    	size=minThumbSize;
		    } else if(size<0) {
		    	size=0;
		    }
		    thumbSize=size;
		    
		    return width;
		} else {
			visible=false;
			
			return 0;
		}
	}
	
	public void onReset() {
	}
	
	/**
	 * Width comes from the style's length, or 2 without one; height is viewHeight less vertical
	 * margins, padding and borders.
	 */
	protected void layout(int firstLineWidth, int availWidth, int availHeight) {
		if(scrollModel!=null) {
			contentWidth=scrollModel.resolve(availWidth);
		} else {
			contentWidth=2;
		}
		
		contentHeight=viewHeight-(marginTop+marginBottom+paddingTop+paddingBottom+getBorderTop()+getBorderBottom());
	}
	
	public void paint(int x, int y, int w, int h, Graphics g) {
		if(!visible) {
			return;
		}
		
		super.paint(x, y, w, h, g);
	}
	
	protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		boolean clipped=false;
		int sax=0, say=0, saw=0, sah=0;
		
		// A thumb running past the content height is clipped, and the caller's clip is restored
		// after the fill.
		if(thumbOffset+thumbSize>contentHeight) {
			clipped=true;
			sax=g.getClipX();
			say=g.getClipY();
			saw=g.getClipWidth();
			sah=g.getClipHeight();
			
			g.clipRect(sax, y, saw, contentHeight);
		}
		
		g.setColor(barColor);
		g.fillRect(x, y+thumbOffset, contentWidth, thumbSize);
		
		if(clipped) {
			g.setClip(sax, say, saw, sah);
		}
	}
	
	protected String getStyleClass() {
		return "scrollbar";
	}
	
	public void applyStyle(AttributeMap style) {
		super.applyStyle(style);
		
		// Values absent from the style keep their current settings.
		Length model=(Length)style.getValue(119);
		if(model!=null) {
			scrollModel=model;
		}
		
		Integer color=style.getInteger(120);
		if(color!=null) {
			barColor=color.intValue();
		}
	}
}
