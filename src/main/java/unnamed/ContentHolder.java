/*
 * Exposes a stored content and its parent container through read-only getters.
 */
package unnamed;

public class ContentHolder implements ContentParent {
  private Content content;
  private ContentParent parent;
  
  
  public Content getContent() {
	return content;
  }
  
  public ContentParent getParent() {
	return parent;
  }
}
