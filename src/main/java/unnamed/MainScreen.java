/*
 * Screen that shows a RollingProgressItem in the title style and ignores show and hide.
 */
package unnamed;

public class MainScreen
extends Alertable
{
	public MainScreen(String title, AttributeMap defaultStyle)
	{
		super(title, defaultStyle);
		this.setProgressItem(new RollingProgressItem(Styles.titleStyle));
	}

	public void onShow(ChoiceItem caller)
	{
	}

	public void onHide(ChoiceItem caller)
	{
	}
}
