package unnamed;

/**
 * A name and value with start and end indexes, fixed at construction.
 */
public class Comment {
	private String name;
	private String value;
	private int startIndex=0;
	private int endIndex=0;
	
	public Comment(String name, String value, int startIndex, int endIndex) {
		this.name=name;
		this.value=value;
		this.startIndex=startIndex;
		this.endIndex=endIndex;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public int getCommentCount() {
		return startIndex;
	}
	
	public int getLikeCount() {
		return endIndex;
	}
}
