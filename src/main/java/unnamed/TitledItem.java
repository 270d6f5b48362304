/*
 * Item whose text is the given string followed by the file store's suffix.
 */
package unnamed;

public class TitledItem extends BaseItem implements Named
{
	public TitledItem(String s )
	{
		text = s + FileStore.getInstance().getSuffix();
	}
	public String getText()
	{
		return text;
	}
	
	private String text;
}
