package unnamed;

/**
 * A comment of a wall topic: its author's name, its text, the topic's comment count and its
 * likes, fixed at construction.
 */
public class Comment {
	private String name;
	private String value;
	private int commentCount=0;
	private int likeCount=0;
	
	public Comment(String name, String value, int commentCount, int likeCount) {
		this.name=name;
		this.value=value;
		this.commentCount=commentCount;
		this.likeCount=likeCount;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public int getCommentCount() {
		return commentCount;
	}
	
	public int getLikeCount() {
		return likeCount;
	}
}
