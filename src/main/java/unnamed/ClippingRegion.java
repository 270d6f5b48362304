/*
 * Accumulates a bounding box over rectangles passed to add, starting empty via sentinel extremes
 * that reset restores. Getters report zero while empty; otherwise width and height are the spans
 * between the stored edges. Example: add(10,20,30,40) then add(5,50,10,10) gives minX 5, minY 20,
 * maxX 40, maxY 70, so width 35 and height 50.
 */
package unnamed;

public class ClippingRegion {
    /**
     * MAX/MIN sentinels make the first add take its rectangle's edges outright.
     */
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
  
    private boolean regionSet;
 
    /**
     * Resets the clipping region to empty
     */
    public void reset() {
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        regionSet = false;
    }
 
    /**
     * Extends the clipping rectangle to contain the given rectangle.
     */
    public void add(int x, int y, int w, int h) {
        if (x < minX) {
            minX = x;
        }
        if (y < minY) {
            minY = y;
        }
        // Right and bottom edges are exclusive, computed as origin plus size.
        if (x + w > maxX) {
            maxX = x+w;
        }
        if (y + h > maxY) {
            maxY = y + h;
        }
        regionSet = true;
    }
 
    /**
     * Indicates whether the region has been set
     */
    public boolean isRegionSet() {
        return regionSet;
    }

    public int getMinX() {
    	// Sentinel still present means nothing was added, reported as 0.
    	if (minX == Integer.MAX_VALUE) {
    		return 0;
    	}
		return minX;
	}

	public int getMinY() {
		if (minY == Integer.MAX_VALUE) {
    		return 0;
    	}
		return minY;
	}

	public int getWidth() {
		// Only the maxX sentinel is checked; after any add, both maxX and minX hold real values.
		if (maxX == Integer.MIN_VALUE) {
			return 0;
		}
		return maxX - minX;
	}

	public int getHeight() {
		if (maxY == Integer.MIN_VALUE) {
			return 0;
		}
		return maxY - minY;
	}

	public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ClippingRegion [");
        sb.append("leftX : ");
        sb.append(minX);
        sb.append(",");
        sb.append("topY : ");
        sb.append(minY);
        sb.append(",");
        sb.append("rightX : ");
        sb.append(maxX);
        sb.append(",");
        sb.append("bottomY : ");
        sb.append(maxY);
        sb.append("containsRegion : ");
        sb.append(regionSet);
        sb.append("]");
        return sb.toString();
    }
 
}
