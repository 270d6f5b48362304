/*
 * Builds a fixed set of named Style objects once, when the class is loaded, keeps each one in a
 * static field and in a name-keyed Hashtable, and answers style lookups from that table. The
 * static initializer runs defineStyles before registerStyles because the styles built in
 * registerStyles take style objects made earlier as values, so each referenced style must already
 * exist. findStyle builds keys from the form, parent and item names, falls back to the item name
 * and then to defaultStyle, and stores its answer under the key it built. loadImage keeps an
 * optional image cache keyed by path, and reset empties that cache and resets every style in the
 * table.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds all styles of the style sheet and looks them up for items and screens.
 */
public final class Styles {

	/**
	 * Map from resource path to Image. The first loadImage call that asks for caching creates it,
	 * and it stays null until then. reset empties it but keeps the object. Within this class only
	 * loadImage and reset touch it.
	 */
	protected static Hashtable imageCache;

	/**
	 * Both default constants are null, so defaultStyle is built with neither a background nor a
	 * border.
	 */
	public static final Background defaultBackground = null;
	public static final Border defaultBorder = null;

	/**
	 * Built first in defineStyles, with empty key and value arrays. findStyle,
	 * findStyleByComponent and the fallbackStyle assignment in the static block all hand out this
	 * one object when no better match exists, so it has to be set before any of them runs.
	 */
	public static Style defaultStyle;
	/**
	 * Each style field from here on is assigned once in defineStyles or registerStyles and then
	 * put into styleRegistry under the name string given to its constructor. Code can read the
	 * field directly or look the style up by name and reach the same object either way.
	 */
	public static Style walltextStyle;
	public static Style otherscreentopStyle;
	public static Style activationformStyle;
	public static Style aboutheaderStyle;
	public static Style inputformStyle;
	public static Style wallscreenStyle;
	public static Style mainscreensnStyle;
	public static Style menubarStyle;
	public static Style browsertextitalicStyle;
	public static Style screens4Style;
	public static Style leftcommandStyle;
	public static Style browseroptionitemStyle;
	public static Style transferscompleteStyle;
	public static Style mainscreenStyle;
	public static Style aboutformtextStyle;
	public static Style menuStyle;
	public static Style browsertextStyle;
	public static Style browserchoicegroupexclusiveStyle;
	public static Style gaugeanimationrestoreStyle;
	public static Style browserradioStyle;
	public static Style browsertextcodeStyle;
	public static Style commandinactiveStyle;
	public static Style browserchoicegroupmultipleStyle;
	public static Style screensStyle;
	public static Style gaugestyleStyle;
	public static Style loginmenuStyle;
	public static Style otherscreenlayoutStyle;
	public static Style myiconitemStyle;
	public static Style browsertextbolditalicStyle;
	public static Style gaugeanimationbackupStyle;
	public static Style lineStyle;
	public static Style browsertextboldStyle;
	public static Style browseroptionStyle;
	public static Style titleStyle;
	public static Style backupexplainStyle;
	public static Style scrollbarStyle;
	public static Style browserStyle;
	public static Style aboutlinkStyle;
	public static Style backupmenuStyle;
	public static Style rssdescriptionalertStyle;
	public static Style messageboxstyleStyle;
	public static Style alertcontentStyle;
	public static Style browsescreenStyle;
	public static Style mainscreen3Style;
	public static Style mainscreen2Style;
	public static Style gaugestyle2Style;
	public static Style rightcommandStyle;
	public static Style otherscreenStyle;
	public static Style subtitleStyle;
	public static Style browsercheckboxStyle;
	public static Style contactstatusStyle;
	public static Style aboutlinkfocusedStyle;
	public static Style keydimensionStyle;
	public static Style keyspacedimensionStyle;
	public static Style keyblankStyle;
	public static Style keyboardStyle;
	public static Style keyboardviewStyle;
	public static Style keyboardviewheaderStyle;
	public static Style smallleftStyle;
	public static Style formlistitemStyle;
	public static Style profilesmetformlistitemStyle;
	public static Style myprofilesformlistitemStyle;
	public static Style preferencesformlistitemStyle;
	public static Style longfocusedStyle;
	public static Style focusedStyle;
	public static Style keypressedStyle;
	public static Style keyfocusedStyle;
	public static Style keyspacepressedStyle;
	public static Style keyspacefocusedStyle;
	public static Style keyrowfocusedStyle;
	public static Style keyboardviewsubmitfocusedStyle;
	public static Style keyboardviewsubmitpressedStyle;
	public static Style keyboardviewdisplayfocusedStyle;
	public static Style lightgraytextfocusedStyle;
	public static Style menufocusedavatarStyle;
	public static Style menuitemfocusedStyle;
	public static Style focusedinputtextStyle;
	public static Style focusedinputtext2Style;
	public static Style focusedinputtext3Style;
	public static Style profilesmetformlistfocused5Style;
	public static Style focusedinputtext4Style;
	public static Style profilesmetformlistfocused6Style;
	public static Style profilesmetformlistfocusedStyle;
	public static Style profilesmetformlistfocused3Style;
	public static Style profilesmetformlistfocused4Style;
	public static Style myprofilesformlistfocusedStyle;
	public static Style wallfieldfocusedStyle;
	public static Style wallrepertoryupdatefocusedStyle;
	public static Style browserinputfocStyle;
	public static Style wallrepertorytextfieldfocusedStyle;
	public static Style commandactivefocusedStyle;
	public static Style focusedmaincommand3Style;
	public static Style filtertextfieldfocusedStyle;
	public static Style browserlinkfocStyle;
	public static Style choicebrowseformfocusedStyle;
	public static Style focusedmaincommand2Style;
	public static Style menuitempressedStyle;
	public static Style focusedmaincommandStyle;
	public static Style browserchoicegrouppopupfocusedStyle;
	public static Style alerttitleStyle;
	public static Style versionfocusedStyle;
	public static Style filtertextfieldStyle;
	public static Style homepageStyle;
	public static Style profilesmetformlisticonleftStyle;
	public static Style fadeoutStyle;
	public static Style mailalerterrorStyle;
	public static Style inputtextfieldloginStyle;
	public static Style browserchoicegrouppopupStyle;
	public static Style screens3Style;
	public static Style screens5Style;
	public static Style myprofilesformlistStyle;
	public static Style inputtextfieldStyle;
	public static Style screens2Style;
	public static Style choicebrowseformStyle;
	public static Style longoperationtextStyle;
	public static Style wallrepertoryupdateStyle;
	public static Style filterpopupstyleStyle;
	public static Style commandactiveStyle;
	public static Style menuitemStyle;
	public static Style wallrepertorytextfieldStyle;
	public static Style mailalertStyle;
	public static Style choicebrowseform2Style;
	public static Style profilesmetformlisticonleft3Style;
	public static Style wallfieldStyle;
	public static Style inputtextStyle;
	public static Style versionStyle;
	public static Style createtextStyle;
	public static Style profilesmetformlistmodelStyle;
	public static Style screenalert1Style;
	public static Style screenalert2Style;
	public static Style customchoiceitemStyle;
	public static Style browserinputStyle;
	public static Style activationformcountrycodetextStyle;
	public static Style browserlinkStyle;
	public static Style longoperationformStyle;
	public static Style activationformitemtextStyle;
	public static Style homepage3Style;
	public static Style profilesmetformlisticonleft4Style;
	public static Style profilesmetformlisticonleft5Style;
	public static Style profilesmetformlisticonleft6Style;
	public static Style backuppreviouspageStyle;
	public static Style keyStyle;
	public static Style keyspaceStyle;
	public static Style keyshiftStyle;
	public static Style keydeleteStyle;
	public static Style keyclearStyle;
	public static Style keyabcStyle;
	public static Style key123Style;
	public static Style keyrowStyle;
	public static Style keyboardviewsubmitStyle;
	public static Style keyboardviewdisplayStyle;
	public static Style lightgraytextStyle;
	public static Style avatarStyle;

	/**
	 * Maps names to Style objects. 154 is only the Hashtable's starting capacity. registerStyles
	 * makes 154 put calls before its repeated block, and findStyle later adds composed keys such
	 * as "form>item", so the table grows beyond that at run time. A Hashtable rejects null keys
	 * and values, so every style field must be assigned before registerStyles reaches its put for
	 * that field, or class loading fails with a NullPointerException.
	 */
	static final Hashtable styleRegistry = new Hashtable(154);

	/**
	 * Set to the same object as defaultStyle at the end of class initialization. Nothing else in
	 * this class reads or changes it.
	 */
	public static Style fallbackStyle;

	/**
	 * This class never assigns currentForm, activeTheme, midlet or currentCanvas, and none of its
	 * methods reads them. They stay null until other code sets them.
	 */
	public static Controller currentForm;

	public static ScreenHost activeTheme;

	public static MIDlet midlet;
	public static RenderThread currentCanvas;

	/**
	 * These are blank finals, so Java requires the static block to assign each of them exactly
	 * once. Both are created after all styles exist, in the last steps of class initialization.
	 */
	public static final MenuCommand okCommand;
	public static final MenuCommand cancelCommand;

	static {
		// Order matters here. registerStyles creates styles that take objects built by
		// defineStyles as values, and it puts every field into styleRegistry. Run first, it would
		// store null references inside those styles, and Hashtable.put would throw
		// NullPointerException on the first field that had not been built yet.
		defineStyles();
		registerStyles();
		// Runs after both builders, when defaultStyle is already set. Moved above them, it would
		// copy null.
		Styles.fallbackStyle = Styles.defaultStyle; // use a default fallback
		// The numeric arguments go to MenuCommand exactly as written. Both commands are single
		// static instances, so every user of okCommand or cancelCommand shares the same object.
		okCommand = new MenuCommand("OK", 4, 2);
		cancelCommand = new MenuCommand("Cancel", 3, 3);
	}

	/**
	 * Creates a new instance
	 */
	private Styles() {
		// Avoid instantiation of this class.
	}
	
	/**
	 * Creates the first part of the styles.
	 */
	private static final void defineStyles() {
		// The two empty arrays give defaultStyle no entries at all. lineStyle and a few others
		// below pass null for both arrays instead, so any change to how Style handles its arrays
		// has to accept both forms.
		defaultStyle = new Style("default", 0, defaultBackground, defaultBorder, new short[]{
				}, 
				new Object[]{
				});
		// From here on each style gets a name, an int, a background, a border and two arrays. In
		// every call the two arrays have the same length and their entries line up by index: here
		// -17 goes with the ColorValue and -15 with the Integer 8. Nothing in this class checks
		// that the lengths match, so an edit that adds a key must add its value at the same
		// position.
		walltextStyle = new Style("walltext", 0, null, null, new short[]{
				-17, -15			}, 
				new Object[]{
				new ColorValue( 0x384b6b, false ), new Integer(8)			});
		// The ColorFill wraps a ColorValue created just for it, so styles that use the same colour
		// still hold separate fill objects.
		otherscreentopStyle = new Style("otherscreentop", 19, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				85			}, 
				new Object[]{
				new Integer(0)			});
		// "equal" is a string literal, so every style that uses it holds the same interned String
		// rather than a copy.
		activationformStyle = new Style("activationform", 51, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				85, 5, 4			}, 
				new Object[]{
				new Integer(0), "equal", new Integer(1)			});
		// Style.NONE and Style.INHERIT are constants of Style. Apart from string literals, they
		// are the only values that styles in defineStyles share by reference. Every ColorValue,
		// SizeValue, Integer and view object here is created fresh for its own style.
		aboutheaderStyle = new Style("aboutheader", 0, null, null, new short[]{
				261, -14, -17, -15			}, 
				new Object[]{
				Style.NONE, new Integer(4), new ColorValue( 0x0000ff, false ), new Integer(8)			});
		// RoundedFill takes its colour as a plain int, while ColorFill takes a ColorValue, so the
		// two fill kinds are given colours in different forms.
		inputformStyle = new Style("inputform", 51, new RoundedFill( 0xdbdbdb, 8, 8 ), null, new short[]{
				-5, -2, -3, -4, 116			}, 
				new Object[]{
				new SizeValue(20, true), new SizeValue(5, true), new SizeValue(5, true), new SizeValue(20, true), Style.NONE			});
		// Holds the same single key and value as otherscreentop and differs only in the second
		// constructor argument, 48 against 19.
		wallscreenStyle = new Style("wallscreen", 48, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				85			}, 
				new Object[]{
				new Integer(0)			});
		// Has the same keys as mainscreen below, in a different order. The pairs differ only at
		// key 4, which holds Integer 4 here and 2 there; the second constructor argument also
		// differs.
		mainscreensnStyle = new Style("mainscreensn", 2048, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				5, 4, -6, 37			}, 
				new Object[]{
				"equal", new Integer(4), new SizeValue(5, false), Style.NONE			});
		// SizeValue appears with both true and false as its second argument throughout this file,
		// so read what that flag does in SizeValue itself before changing any of these entries.
		menubarStyle = new Style("menubar", 0, new ColorFill( new ColorValue( 0x7fb5e3, false ) ), null, new short[]{
				32712, -6, -9, -17, -15, 341			}, 
				new Object[]{
				new SizeValue(0, false), new SizeValue(2, false), new SizeValue(3, false), new ColorValue( 0x384b6b, false ), new Integer(16), new Integer(3)			});
		// The browser text styles pair key 209 with Style.INHERIT. browsertextitalic,
		// browsertextbolditalic and browsertextbold each add key -14, with the values 2, 3 and 1.
		browsertextitalicStyle = new Style("browsertextitalic", 0, null, null, new short[]{
				209, -14			}, 
				new Object[]{
				Style.INHERIT, new Integer(2)			});
		screens4Style = new Style("screens4", 0, null, null, new short[]{
				-14, -17, -15			}, 
				new Object[]{
				new Integer(2), new ColorValue( 0x384b6b, false ), new Integer(8)			});
		// rightcommandStyle further down has identical arrays. The two styles differ only in the
		// second constructor argument, 0 here and 2 there.
		leftcommandStyle = new Style("leftcommand", 0, null, null, new short[]{
				32712, -10, -9, -14, -17			}, 
				new Object[]{
				new SizeValue(0, false), new SizeValue(0, false), new SizeValue(3, false), new Integer(1), new ColorValue( 0x384b6b, false )			});
		browseroptionitemStyle = new Style("browseroptionitem", 0, null, null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
		// The value array also holds objects such as ShadowText next to numbers and colours, which
		// is why it is typed as Object[].
		transferscompleteStyle = new Style("transferscomplete", 4099, null, null, new short[]{
				-17, -15, 89, 88, -2, -3			}, 
				new Object[]{
				new ColorValue( 0x384b6b, false ), new Integer(8), new ColorValue( 0xc0c0c0, false ), new ShadowText(), new SizeValue(10, true), new SizeValue(10, true)			});
		// mainscreen3 further down keeps the first three of these pairs and drops key 37. It uses
		// the same second constructor argument, 2099.
		mainscreenStyle = new Style("mainscreen", 2099, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				-6, 5, 4, 37			}, 
				new Object[]{
				new SizeValue(5, false), "equal", new Integer(2), Style.NONE			});
		aboutformtextStyle = new Style("aboutformtext", 51, null, null, new short[]{
				-17, -15, 32712			}, 
				new Object[]{
				new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(3, false)			});
		// menu combines a RoundedFill background with a RoundBorder, and it owns an ItemLayout
		// instance created just for it among its values.
		menuStyle = new Style("menu", 0, new RoundedFill( 0xffffff, 8, 8 ), new RoundBorder( 0, 1, 10, 10 ), new short[]{
				-5, -2, 58, -6, -15, 39, 309			}, 
				new Object[]{
				new SizeValue(-4, false), new SizeValue(4, false), new SizeValue(100, false), new SizeValue(2, false), new Integer(8), new ItemLayout(), Style.NONE			});
		browsertextStyle = new Style("browsertext", 0, null, null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
		browserchoicegroupexclusiveStyle = new Style("browserchoicegroupexclusive", 0, null, null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
		// Image resource paths are stored here as plain strings, and defineStyles itself never
		// loads them. The same path can sit under several keys, as "/contact.png" does here.
		gaugeanimationrestoreStyle = new Style("gaugeanimationrestore", 0, null, null, new short[]{
				190, 191, 39, 151, 17, 130, 129, 152, -2, -3			}, 
				new Object[]{
				"/computer.png", "/mobilephone.png", new GaugeView(), "/contact.png", "/contact.png", new Integer(0), new Integer(3), "/contact.png", new SizeValue(10, true), new SizeValue(5, true)			});
		browserradioStyle = new Style("browserradio", 0, null, null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
		browsertextcodeStyle = new Style("browsertextcode", 0, null, null, new short[]{
				209, -16			}, 
				new Object[]{
				Style.INHERIT, new Integer(32)			});
		// Uses the same size entries as commandactive, SizeValue 1 under -2 and SizeValue 2 under
		// -6, but a different colour under -17.
		commandinactiveStyle = new Style("commandinactive", 0, null, null, new short[]{
				-2, -6, -17, -15			}, 
				new Object[]{
				new SizeValue(1, false), new SizeValue(2, false), new ColorValue( 0x808080, false ), new Integer(8)			});
		browserchoicegroupmultipleStyle = new Style("browserchoicegroupmultiple", 0, null, null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
		// backupexplainStyle further down has exactly the same second argument, keys and values
		// but is a separate object. A change made through one of the two does not reach the other.
		screensStyle = new Style("screens", 2051, null, null, new short[]{
				32712, -16, -14, -17, -15, 85			}, 
				new Object[]{
				new SizeValue(1, false), new Integer(64), new Integer(3), new ColorValue( 0x7fb5e3, false ), new Integer(8), new Integer(0)			});
		// gaugestyle2 further down has the same keys in another order, with Style.INHERIT in place
		// of Style.NONE under key 252. Each of the two owns its own GaugeView.
		gaugestyleStyle = new Style("gaugestyle", 4099, null, new RoundBorder( 0x808080, 1, 8, 8 ), new short[]{
				39, 26, 20, 18, 252, 21, -15, -2, -3			}, 
				new Object[]{
				new GaugeView(), new Integer(2), new Integer(0), new ColorValue( 0x6fb200, false ), Style.NONE, new Integer(1), new Integer(8), new SizeValue(10, true), new SizeValue(10, true)			});
		// Key 1 is paired with null here and in mainscreen2, while in registerStyles the same key
		// holds a style object. The value under that key is therefore not always a Style.
		loginmenuStyle = new Style("loginmenu", 2096, null, null, new short[]{
				32712, 5, 4, 1, 37			}, 
				new Object[]{
				new SizeValue(2, false), "equal", new Integer(2), null, Style.NONE			});
		otherscreenlayoutStyle = new Style("otherscreenlayout", 51, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				85			}, 
				new Object[]{
				new Integer(0)			});
		myiconitemStyle = new Style("myiconitem", 1027, null, null, new short[]{
				111, 83, -14, -17, -15			}, 
				new Object[]{
				Style.NONE, new Integer(2), new Integer(1), new ColorValue( 0x7fb5e3, false ), new Integer(0)			});
		browsertextbolditalicStyle = new Style("browsertextbolditalic", 0, null, null, new short[]{
				209, -14			}, 
				new Object[]{
				Style.INHERIT, new Integer(3)			});
		// Holds the same keys and values as gaugeanimationrestore in a different order, except
		// that the two paths under keys 190 and 191 are swapped.
		gaugeanimationbackupStyle = new Style("gaugeanimationbackup", 0, null, null, new short[]{
				39, 151, 130, 17, 129, 152, 190, 191, -2, -3			}, 
				new Object[]{
				new GaugeView(), "/contact.png", new Integer(0), "/contact.png", new Integer(3), "/contact.png", "/mobilephone.png", "/computer.png", new SizeValue(10, true), new SizeValue(5, true)			});
		// Passes null for both arrays, so this style carries only a border. messageboxstyleStyle,
		// focusedmaincommand2Style and versionfocusedStyle are also built with null arrays.
		lineStyle = new Style("line", 2048, null, new LineBorder( 0x808080, 1 ), null, null);
		browsertextboldStyle = new Style("browsertextbold", 0, null, null, new short[]{
				209, -14, -17			}, 
				new Object[]{
				Style.INHERIT, new Integer(1), new ColorValue( 0x000000, false )			});
		browseroptionStyle = new Style("browseroption", 2049, null, null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
		// The logo path under key 191 is kept as a string next to SizeValue and ColorValue
		// entries, in the same way as the paths in the gauge styles.
		titleStyle = new Style("title", 2051, new ColorFill( new ColorValue( 0x7fb5e3, false ) ), null, new short[]{
				-7, -9, -17, 191			}, 
				new Object[]{
				new SizeValue(10, true), new SizeValue(3, false), new ColorValue( 0x000000, false ), "/logoTitle.png"			});
		backupexplainStyle = new Style("backupexplain", 2051, null, null, new short[]{
				32712, -16, -14, -17, -15, 85			}, 
				new Object[]{
				new SizeValue(1, false), new Integer(64), new Integer(3), new ColorValue( 0x7fb5e3, false ), new Integer(8), new Integer(0)			});
		scrollbarStyle = new Style("scrollbar", 0, null, null, new short[]{
				119, 120			}, 
				new Object[]{
				new SizeValue(3, false), new ColorValue( 0x7fb5e3, false )			});
		browserStyle = new Style("browser", 0, null, null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
		aboutlinkStyle = new Style("aboutlink", 0, null, null, new short[]{
				261, -17, -15			}, 
				new Object[]{
				Style.NONE, new ColorValue( 0x0000ff, false ), new Integer(8)			});
		backupmenuStyle = new Style("backupmenu", 51, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				85			}, 
				new Object[]{
				new Integer(0)			});
		rssdescriptionalertStyle = new Style("rssdescriptionalert", 0, null, null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
		messageboxstyleStyle = new Style("messageboxstyle", 51, null, null, null, null);
		alertcontentStyle = new Style("alertcontent", 0, null, null, new short[]{
				-17			}, 
				new Object[]{
				new ColorValue( 0xffffff, false )			});
		browsescreenStyle = new Style("browsescreen", 19, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				85			}, 
				new Object[]{
				new Integer(0)			});
		mainscreen3Style = new Style("mainscreen3", 2099, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				-6, 5, 4			}, 
				new Object[]{
				new SizeValue(5, false), "equal", new Integer(2)			});
		mainscreen2Style = new Style("mainscreen2", 2048, null, null, new short[]{
				32712, 5, 4, 1, 37			}, 
				new Object[]{
				new SizeValue(2, false), "equal", new Integer(2), null, Style.NONE			});
		gaugestyle2Style = new Style("gaugestyle2", 4099, null, new RoundBorder( 0x808080, 1, 8, 8 ), new short[]{
				26, 20, 18, 252, 21, 39, -15, -2, -3			}, 
				new Object[]{
				new Integer(2), new Integer(0), new ColorValue( 0x6fb200, false ), Style.INHERIT, new Integer(1), new GaugeView(), new Integer(8), new SizeValue(10, true), new SizeValue(10, true)			});
		rightcommandStyle = new Style("rightcommand", 2, null, null, new short[]{
				32712, -10, -9, -14, -17			}, 
				new Object[]{
				new SizeValue(0, false), new SizeValue(0, false), new SizeValue(3, false), new Integer(1), new ColorValue( 0x384b6b, false )			});
		otherscreenStyle = new Style("otherscreen", 0, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				85			}, 
				new Object[]{
				new Integer(0)			});
		// Combines a ColorFill background with a FocusBorder and ends with key 150 set to
		// Style.INHERIT.
		subtitleStyle = new Style("subtitle", 2051, new ColorFill( new ColorValue( 0x808080, false ) ), new FocusBorder( 0xf0f0f0, 1 ), new short[]{
				-14, -17, -15, -10, -9, 150			}, 
				new Object[]{
				new Integer(3), new ColorValue( 0xffffff, false ), new Integer(0), new SizeValue(3, false), new SizeValue(3, false), Style.INHERIT			});
		browsercheckboxStyle = new Style("browsercheckbox", 0, null, null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
		contactstatusStyle = new Style("contactstatus", 0, null, null, new short[]{
				261, -14, -17			}, 
				new Object[]{
				Style.NONE, new Integer(2), new ColorValue( 0x000000, false )			});
		// Shares every key and the size value with aboutlinkStyle and differs only in the
		// ColorValue under -17.
		aboutlinkfocusedStyle = new Style("aboutlinkfocused", 0, null, null, new short[]{
				261, -17, -15			}, 
				new Object[]{
				Style.NONE, new ColorValue( 0xff8040, false ), new Integer(8)			});
		// keyblankStyle below has identical values. keyspacedimension differs only in its second
		// SizeValue, 45 against 15, and the same 15 and 45 pair appears again in keyspacepressed,
		// keyspacefocused and keyspace.
		keydimensionStyle = new Style("keydimension", 0, null, null, new short[]{
				144, 58			}, 
				new Object[]{
				new SizeValue(15, true), new SizeValue(15, true)			});
		keyspacedimensionStyle = new Style("keyspacedimension", 0, null, null, new short[]{
				144, 58			}, 
				new Object[]{
				new SizeValue(15, true), new SizeValue(45, true)			});
		keyblankStyle = new Style("keyblank", 0, null, null, new short[]{
				144, 58			}, 
				new Object[]{
				new SizeValue(15, true), new SizeValue(15, true)			});
		// All three entries are SizeValues, two of them with the true flag and one with the false
		// flag.
		keyboardStyle = new Style("keyboard", 0, null, null, new short[]{
				-5, -4, -6			}, 
				new Object[]{
				new SizeValue(3, true), new SizeValue(3, true), new SizeValue(0, false)			});
		keyboardviewStyle = new Style("keyboardview", 51, new ColorFill( new ColorValue( 0xffffff, false ) ), null, new short[]{
				-6			}, 
				new Object[]{
				new SizeValue(0, false)			});
		keyboardviewheaderStyle = new Style("keyboardviewheader", 0, null, null, new short[]{
				4, -6, 381			}, 
				new Object[]{
				new Integer(2), new SizeValue(0, false), Style.NONE			});
		smallleftStyle = new Style("smallleft", 2049, null, null, new short[]{
				-15			}, 
				new Object[]{
				new Integer(8)			});
		// The three styles after this one have identical arrays. Each is still its own object, so
		// any one of them can be changed without affecting the others.
		formlistitemStyle = new Style("formlistitem", 2049, null, null, new short[]{
				-14, -17, -15, -2, -6			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x000000, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false)			});
		profilesmetformlistitemStyle = new Style("profilesmetformlistitem", 2049, null, null, new short[]{
				-14, -17, -15, -2, -6			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x000000, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false)			});
		myprofilesformlistitemStyle = new Style("myprofilesformlistitem", 2049, null, null, new short[]{
				-14, -17, -15, -2, -6			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x000000, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false)			});
		preferencesformlistitemStyle = new Style("preferencesformlistitem", 2049, null, null, new short[]{
				-14, -17, -15, -2, -6			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x000000, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false)			});
		// longoperationformStyle in registerStyles takes this object as a value, so it has to be
		// built here first.
		longfocusedStyle = new Style("longfocused", 51, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				-14, -17, -15			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x000000, false ), new Integer(8)			});
		// This one instance is used as a value by screens2, screens3, screens5, longoperationtext,
		// inputtext, createtext and both screenalert styles in registerStyles. Any state held in
		// this object is therefore seen by all of them. It must be built here, before
		// registerStyles runs.
		focusedStyle = new Style("focused", 6144, new RoundedFill( 0x7fb5e3, 8, 8 ), null, new short[]{
				-14, -17, -15, 32712, -11, -6			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(0, false), new SizeValue(2, false), new SizeValue(0, false)			});
		// keypressed and keyfocused are passed by reference into key, keyshift, keydelete,
		// keyclear, keyabc and key123. Those six styles share these two instances.
		keypressedStyle = new Style("keypressed", 51, new ColorFill( new ColorValue( 0x000000, false ) ), new FocusBorder( 0x000000, 1 ), new short[]{
				-17, -15, 32712, 388, 144, 58			}, 
				new Object[]{
				new ColorValue( 0xffffff, false ), new Integer(16), new SizeValue(1, true), new Integer(51), new SizeValue(15, true), new SizeValue(15, true)			});
		// Has the same keys as keypressed but no background fill and a different ColorValue under
		// -17, black here against white there.
		keyfocusedStyle = new Style("keyfocused", 51, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, -17, -15, 388, 144, 58			}, 
				new Object[]{
				new SizeValue(1, true), new ColorValue( 0x000000, false ), new Integer(16), new Integer(51), new SizeValue(15, true), new SizeValue(15, true)			});
		keyspacepressedStyle = new Style("keyspacepressed", 51, new ColorFill( new ColorValue( 0x000000, false ) ), new FocusBorder( 0x000000, 1 ), new short[]{
				-17, -15, 32712, 144, 58			}, 
				new Object[]{
				new ColorValue( 0xffffff, false ), new Integer(16), new SizeValue(1, true), new SizeValue(15, true), new SizeValue(45, true)			});
		keyspacefocusedStyle = new Style("keyspacefocused", 51, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, -17, -15, 144, 58			}, 
				new Object[]{
				new SizeValue(1, true), new ColorValue( 0x000000, false ), new Integer(16), new SizeValue(15, true), new SizeValue(45, true)			});
		// Has its own KeyRowLayout. keyrowStyle creates a second KeyRowLayout and also takes this
		// style as a value.
		keyrowfocusedStyle = new Style("keyrowfocused", 3, null, null, new short[]{
				39, -6			}, 
				new Object[]{
				new KeyRowLayout(), new SizeValue(0, false)			});
		// keyboardviewsubmitpressed, built next, has identical arguments. keyboardviewsubmitStyle
		// takes both of them as values.
		keyboardviewsubmitfocusedStyle = new Style("keyboardviewsubmitfocused", 48, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, 144, 58, 388			}, 
				new Object[]{
				new SizeValue(1, true), new SizeValue(15, true), new SizeValue(15, true), new Integer(51)			});
		keyboardviewsubmitpressedStyle = new Style("keyboardviewsubmitpressed", 48, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, 144, 58, 388			}, 
				new Object[]{
				new SizeValue(1, true), new SizeValue(15, true), new SizeValue(15, true), new Integer(51)			});
		keyboardviewdisplayfocusedStyle = new Style("keyboardviewdisplayfocused", 2096, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, 388, 369, 412			}, 
				new Object[]{
				new SizeValue(1, true), new Integer(49), new Integer(1), new Integer(1)			});
		// lightgraytextStyle takes this object as a value. Compared with focusedStyle it uses a
		// different fill colour and no -15 entry.
		lightgraytextfocusedStyle = new Style("lightgraytextfocused", 6160, new RoundedFill( 0xff8040, 8, 8 ), null, new short[]{
				-14, -17, 32712, -11, -6			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0xe8e8e8, false ), new SizeValue(0, false), new SizeValue(2, false), new SizeValue(0, false)			});
		// AvatarBackground receives its colours and sizes as plain ints. avatarStyle takes this
		// style as a value, so it must exist before registerStyles runs.
		menufocusedavatarStyle = new Style("menufocusedavatar", 3, new AvatarBackground( 0xffffff, 8, 8, 0xf1f3f5, 1 ), null, new short[]{
				191			}, 
				new Object[]{
				"/afterList.png"			});
		// menuitemStyle takes both this style and menuitempressedStyle as values. The two share
		// their size and weight entries and differ in text colour, and only menuitempressed has a
		// background.
		menuitemfocusedStyle = new Style("menuitemfocused", 1, null, null, new short[]{
				-14, -17, -15, -6, -8			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0xff8040, false ), new Integer(8), new SizeValue(2, false), new SizeValue(9, false)			});
		// inputtextfieldStyle takes this object as a value.
		focusedinputtextStyle = new Style("focusedinputtext", 2048, new RoundedFill( 0x7fb5e3, 8, 8 ), null, new short[]{
				32712, -2, -3, -14, -17, -15, -11, -6			}, 
				new Object[]{
				new SizeValue(0, false), new SizeValue(15, true), new SizeValue(15, true), new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(2, false), new SizeValue(0, false)			});
		// focusedinputtext2, 3 and 4 have the same keys. They differ in fill colour and in the
		// values under -15 and -3, and they are used, in that order, by inputtextfieldlogin,
		// activationformcountrycodetext and activationformitemtext.
		focusedinputtext2Style = new Style("focusedinputtext2", 6144, new RoundedFill( 0x7fb5e3, 8, 8 ), null, new short[]{
				-14, -17, -15, -3			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(20, true)			});
		focusedinputtext3Style = new Style("focusedinputtext3", 6144, new RoundedFill( 0xff8040, 8, 8 ), null, new short[]{
				-14, -17, -15, -3			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(16), new SizeValue(80, true)			});
		// Each numbered focused variant adds an image path under key 191 to
		// profilesmetformlistfocused, except that 5, 6, 3 and 4 use different paths. The matching
		// profilesmetformlisticonleft style in registerStyles carries the same path and takes the
		// variant as a value.
		profilesmetformlistfocused5Style = new Style("profilesmetformlistfocused5", 2049, null, null, new short[]{
				191, -2, -6, -14, -17, -15			}, 
				new Object[]{
				"/bulle_non.jpg", new SizeValue(1, false), new SizeValue(2, false), new Integer(1), new ColorValue( 0xff8040, false ), new Integer(8)			});
		focusedinputtext4Style = new Style("focusedinputtext4", 6144, new RoundedFill( 0xff8040, 8, 8 ), null, new short[]{
				-14, -17, -15, -3			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(16), new SizeValue(20, true)			});
		profilesmetformlistfocused6Style = new Style("profilesmetformlistfocused6", 2049, null, null, new short[]{
				191, -2, -6, -14, -17, -15			}, 
				new Object[]{
				"/bulle_orange.jpg", new SizeValue(1, false), new SizeValue(2, false), new Integer(1), new ColorValue( 0xff8040, false ), new Integer(8)			});
		// profilesmetformlisticonleftStyle and profilesmetformlistmodelStyle both take this single
		// object as a value.
		profilesmetformlistfocusedStyle = new Style("profilesmetformlistfocused", 2049, null, null, new short[]{
				-2, -6, -14, -17, -15			}, 
				new Object[]{
				new SizeValue(1, false), new SizeValue(2, false), new Integer(1), new ColorValue( 0xff8040, false ), new Integer(8)			});
		profilesmetformlistfocused3Style = new Style("profilesmetformlistfocused3", 2049, null, null, new short[]{
				191, -2, -6, -14, -17, -15			}, 
				new Object[]{
				"/bulle_neutre.jpg", new SizeValue(1, false), new SizeValue(2, false), new Integer(1), new ColorValue( 0xff8040, false ), new Integer(8)			});
		profilesmetformlistfocused4Style = new Style("profilesmetformlistfocused4", 2049, null, null, new short[]{
				191, -2, -6, -14, -17, -15			}, 
				new Object[]{
				"/checkOk.png", new SizeValue(1, false), new SizeValue(2, false), new Integer(1), new ColorValue( 0xff8040, false ), new Integer(8)			});
		// myprofilesformlistStyle takes this object as a value.
		myprofilesformlistfocusedStyle = new Style("myprofilesformlistfocused", 2049, null, null, new short[]{
				-2, -14, -17, -15, 191, -6			}, 
				new Object[]{
				new SizeValue(1, false), new Integer(1), new ColorValue( 0xff8040, false ), new Integer(8), "/greenCheck.png", new SizeValue(2, false)			});
		// Uses the same LineBorder arguments as wallfieldStyle, which takes this object as a
		// value.
		wallfieldfocusedStyle = new Style("wallfieldfocused", 2049, null, new LineBorder( 0x808080, 1 ), new short[]{
				-2, -6, -14, -17, -15			}, 
				new Object[]{
				new SizeValue(1, false), new SizeValue(2, false), new Integer(1), new ColorValue( 0xff8040, false ), new Integer(8)			});
		// GradientFill takes two ColorValues and an int. wallrepertoryupdateStyle has the same
		// fill and sizes, a different colour under -17 and this style under key 1.
		wallrepertoryupdatefocusedStyle = new Style("wallrepertoryupdatefocused", 1025, new GradientFill( new ColorValue( 0x7fb5e3, false ), new ColorValue( 0x000000, false ), 1 ), null, new short[]{
				-2, -3, -17, -15			}, 
				new Object[]{
				new SizeValue(2, false), new SizeValue(15, false), new ColorValue( 0xff8040, false ), new Integer(8)			});
		browserinputfocStyle = new Style("browserinputfoc", 2049, null, new RoundBorder( 0x142850, 2, 10, 10 ), new short[]{
				-6, 209			}, 
				new Object[]{
				new SizeValue(1, false), Style.INHERIT			});
		// wallrepertorytextfieldStyle takes this object as a value.
		wallrepertorytextfieldfocusedStyle = new Style("wallrepertorytextfieldfocused", 2049, new GradientFill( new ColorValue( 0xffffff, false ), new ColorValue( 0x000000, false ), 1 ), null, new short[]{
				-2, -3			}, 
				new Object[]{
				new SizeValue(2, false), new SizeValue(10, true)			});
		// commandactiveStyle takes this object as a value.
		commandactivefocusedStyle = new Style("commandactivefocused", 2049, null, null, new short[]{
				-14, -17, -15, -2, -6			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0xff8040, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false)			});
		// Matches focusedmaincommandStyle except for the first SizeValue, 13 here against 0 there.
		// focusedmaincommand2 has the same background and border but null arrays.
		focusedmaincommand3Style = new Style("focusedmaincommand3", 3, new ColorFill( new ColorValue( 0xffffff, false ) ), new RoundBorder( 0xff8040, 2, 10, 10 ), new short[]{
				32712, -6, -16			}, 
				new Object[]{
				new SizeValue(13, false), new SizeValue(5, false), new Integer(64)			});
		// filtertextfieldStyle has the same fill and the same three entries and adds key 1
		// pointing at this object.
		filtertextfieldfocusedStyle = new Style("filtertextfieldfocused", 2049, new GradientFill( new ColorValue( 0xffffff, false ), new ColorValue( 0x000000, false ), 1 ), null, new short[]{
				-2, -3, 190			}, 
				new Object[]{
				new SizeValue(5, true), new SizeValue(5, true), "/search.png"			});
		// Differs from browserlinkStyle only in the ColorValue under -17 and in lacking key 1.
		browserlinkfocStyle = new Style("browserlinkfoc", 0, null, null, new short[]{
				209, -10, -8, -14, -17			}, 
				new Object[]{
				Style.INHERIT, new SizeValue(1, false), new SizeValue(1, false), new Integer(1), new ColorValue( 0xff0000, false )			});
		// choicebrowseformStyle and choicebrowseform2Style both take this single object as a
		// value.
		choicebrowseformfocusedStyle = new Style("choicebrowseformfocused", 2051, new ShadowedFill( 0x7fb5e3, 0x74afe0, -50 ), null, new short[]{
				-2, -6, -8, -16, -14, -17, -15, 88, 318			}, 
				new Object[]{
				new SizeValue(1, false), new SizeValue(2, false), new SizeValue(8, false), new Integer(64), new Integer(1), new ColorValue( 0xffffff, false ), new Integer(8), new ChoiceShadowText(), new ColorValue( 0xdddddd, false )			});
		focusedmaincommand2Style = new Style("focusedmaincommand2", 3, new ColorFill( new ColorValue( 0xffffff, false ) ), new RoundBorder( 0xff8040, 2, 10, 10 ), null, null);
		menuitempressedStyle = new Style("menuitempressed", 2049, new ColorFill( new ColorValue( 0x222222, false ) ), null, new short[]{
				-14, -17, -15, -6, -8			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0xffffff, false ), new Integer(8), new SizeValue(2, false), new SizeValue(9, false)			});
		// homepageStyle, fadeoutStyle and customchoiceitemStyle take this object as a value, so it
		// must be built before registerStyles.
		focusedmaincommandStyle = new Style("focusedmaincommand", 3, new ColorFill( new ColorValue( 0xffffff, false ) ), new RoundBorder( 0xff8040, 2, 10, 10 ), new short[]{
				32712, -6, -16			}, 
				new Object[]{
				new SizeValue(0, false), new SizeValue(5, false), new Integer(64)			});
		// browserchoicegrouppopupStyle takes this object as a value. This is the last style built
		// before registerStyles runs.
		browserchoicegrouppopupfocusedStyle = new Style("browserchoicegrouppopupfocused", 0, new ColorFill( new ColorValue( 0xc0c0c0, false ) ), null, new short[]{
				209			}, 
				new Object[]{
				Style.INHERIT			});
	}

	/**
	 * Creates the remaining styles and registers all styles by name.
	 */
	private static final void registerStyles() {
		// Built first in registerStyles because mailalerterrorStyle and mailalertStyle, a few
		// lines below, take it as a value. Moved after them, it would leave null in their value
		// arrays.
		alerttitleStyle = new Style("alerttitle", 2051, new RoundedFill( 0x808080, 8, 8 ), null, new short[]{
				-6, -16, -14, -17, -15			}, 
				new Object[]{
				new SizeValue(2, false), new Integer(64), new Integer(3), new ColorValue( 0xffffff, false ), new Integer(16)			});
		// Has null arrays and only a border. versionStyle takes it as a value.
		versionfocusedStyle = new Style("versionfocused", 1027, null, new RoundBorder( 0xff8040, 2, 10, 10 ), null, null);
		// Takes filtertextfieldfocusedStyle from defineStyles, and filterpopupstyleStyle below
		// takes this style under key 244. The three must be built in that order.
		filtertextfieldStyle = new Style("filtertextfield", 2049, new GradientFill( new ColorValue( 0xffffff, false ), new ColorValue( 0x000000, false ), 1 ), null, new short[]{
				-2, -3, 190, 1			}, 
				new Object[]{
				new SizeValue(5, true), new SizeValue(5, true), "/search.png", filtertextfieldfocusedStyle			});
		// Built before customchoiceitemStyle, which takes this object as its first value.
		// fadeoutStyle repeats all of these keys and values and adds two pairs at the front.
		homepageStyle = new Style("homepage", 3, null, null, new short[]{
				32712, -6, -16, -14, -17, -15, 1, 85, 37			}, 
				new Object[]{
				new SizeValue(2, false), new SizeValue(5, false), new Integer(64), new Integer(1), new ColorValue( 0x7fb5e3, false ), new Integer(0), focusedmaincommandStyle, new Integer(0), Style.NONE			});
		// Shares its first five pairs with the form list item styles and adds this focused style
		// and the entries under keys 7, 85 and 8.
		profilesmetformlisticonleftStyle = new Style("profilesmetformlisticonleft", 2048, null, null, new short[]{
				-14, -17, -15, -2, -6, 1, 7, 85, 8			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false), profilesmetformlistfocusedStyle, new Integer(0), new Integer(0), new ColorValue( 0x384b6b, false )			});
		fadeoutStyle = new Style("fadeout", 3, null, null, new short[]{
				39, 235, 32712, -6, -16, -14, -17, -15, 1, 85, 37			}, 
				new Object[]{
				new FadeOut(), new Integer(40), new SizeValue(2, false), new SizeValue(5, false), new Integer(64), new Integer(1), new ColorValue( 0x7fb5e3, false ), new Integer(0), focusedmaincommandStyle, new Integer(0), Style.NONE			});
		// mailalertStyle has the same second argument and the same arrays, including the same
		// alerttitleStyle object, and differs only in the fill colour.
		mailalerterrorStyle = new Style("mailalerterror", 4147, new RoundedFill( 0xff8040, 8, 8 ), null, new short[]{
				116, 2, -17, -2, -3			}, 
				new Object[]{
				Style.NONE, alerttitleStyle, new ColorValue( 0x6fb200, false ), new SizeValue(10, true), new SizeValue(10, true)			});
		// inputtextfieldlogin, activationformcountrycodetext and activationformitemtext each pair
		// key 1 with their own focusedinputtext variant. Those variants must be built in
		// defineStyles before these lines run.
		inputtextfieldloginStyle = new Style("inputtextfieldlogin", 6144, new RoundedFill( 0x7fb5e3, 8, 8 ), null, new short[]{
				-14, -17, -15, -3, 1			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(20, true), focusedinputtext2Style			});
		browserchoicegrouppopupStyle = new Style("browserchoicegrouppopup", 0, new ColorFill( new ColorValue( 0xffffff, false ) ), null, new short[]{
				209, 1			}, 
				new Object[]{
				Style.INHERIT, browserchoicegrouppopupfocusedStyle			});
		// screens3, screens5 and longoperationtext have identical arrays, all pointing at the
		// shared focusedStyle. They differ only in the second constructor argument: 0, 51 and 3.
		screens3Style = new Style("screens3", 0, null, null, new short[]{
				-14, -17, -15, 1			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), focusedStyle			});
		screens5Style = new Style("screens5", 51, null, null, new short[]{
				-14, -17, -15, 1			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), focusedStyle			});
		// Pairs key 16 with a ColorValue and key 1 with myprofilesformlistfocusedStyle.
		myprofilesformlistStyle = new Style("myprofilesformlist", 0, new RoundedFill( 0xf0f0f0, 8, 8 ), null, new short[]{
				-14, -17, -15, -2, -6, 1, 16, 7, 85			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false), myprofilesformlistfocusedStyle, new ColorValue( 0x7fb5e3, false ), new Integer(0), new Integer(0)			});
		inputtextfieldStyle = new Style("inputtextfield", 0, null, new RoundBorder( 0x000000, 1, 10, 10 ), new short[]{
				-17, -15, 1			}, 
				new Object[]{
				new ColorValue( 0x384b6b, false ), new Integer(8), focusedinputtextStyle			});
		// Holds the same keys as screens3 with key 1 moved to the front and a different ColorValue
		// under -17.
		screens2Style = new Style("screens2", 0, null, null, new short[]{
				1, -14, -17, -15			}, 
				new Object[]{
				focusedStyle, new Integer(1), new ColorValue( 0x7fb5e3, false ), new Integer(8)			});
		choicebrowseformStyle = new Style("choicebrowseform", 2051, null, null, new short[]{
				-14, -17, -15, -2, -6, 1, 7			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false), choicebrowseformfocusedStyle, new Integer(0)			});
		longoperationtextStyle = new Style("longoperationtext", 3, null, null, new short[]{
				-14, -17, -15, 1			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), focusedStyle			});
		// Takes wallrepertoryupdatefocusedStyle, built in defineStyles, under key 1.
		wallrepertoryupdateStyle = new Style("wallrepertoryupdate", 1025, new GradientFill( new ColorValue( 0x7fb5e3, false ), new ColorValue( 0x000000, false ), 1 ), null, new short[]{
				-2, -3, -17, -15, 1			}, 
				new Object[]{
				new SizeValue(2, false), new SizeValue(15, false), new ColorValue( 0xffffff, false ), new Integer(8), wallrepertoryupdatefocusedStyle			});
		// Key 244 holds filtertextfieldStyle, so this line has to stay below that style's
		// construction.
		filterpopupstyleStyle = new Style("filterpopupstyle", 2049, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), null, new short[]{
				-2, -6, 85, 244			}, 
				new Object[]{
				new SizeValue(1, false), new SizeValue(2, false), new Integer(0), filtertextfieldStyle			});
		commandactiveStyle = new Style("commandactive", 0, null, null, new short[]{
				-2, -6, -14, -17, -15, 1			}, 
				new Object[]{
				new SizeValue(1, false), new SizeValue(2, false), new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), commandactivefocusedStyle			});
		// Takes two style objects, menuitemfocused under key 1 and menuitempressed under key 292,
		// and both must exist before this line runs.
		menuitemStyle = new Style("menuitem", 1, null, null, new short[]{
				-14, -17, -15, -6, -8, 1, 292			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(2, false), new SizeValue(9, false), menuitemfocusedStyle, menuitempressedStyle			});
		wallrepertorytextfieldStyle = new Style("wallrepertorytextfield", 2049, new GradientFill( new ColorValue( 0xffffff, false ), new ColorValue( 0x000000, false ), 1 ), null, new short[]{
				1, -2, -3			}, 
				new Object[]{
				wallrepertorytextfieldfocusedStyle, new SizeValue(2, false), new SizeValue(10, true)			});
		mailalertStyle = new Style("mailalert", 4147, new RoundedFill( 0xdde0e5, 8, 8 ), null, new short[]{
				116, 2, -17, -2, -3			}, 
				new Object[]{
				Style.NONE, alerttitleStyle, new ColorValue( 0x6fb200, false ), new SizeValue(10, true), new SizeValue(10, true)			});
		// Shares choicebrowseformfocusedStyle with choicebrowseformStyle. It uses a ShadowedFill
		// background with a different pair of colours and its own ChoiceShadowText.
		choicebrowseform2Style = new Style("choicebrowseform2", 2051, new ShadowedFill( 0xdbdbdb, 0xd2d2d2, -50 ), null, new short[]{
				1, -16, -14, -17, -15, 88, 318, -2, -6, -8			}, 
				new Object[]{
				choicebrowseformfocusedStyle, new Integer(64), new Integer(1), new ColorValue( 0x7fb5e3, false ), new Integer(8), new ChoiceShadowText(), new ColorValue( 0x74afe0, false ), new SizeValue(1, false), new SizeValue(2, false), new SizeValue(8, false)			});
		// The path under key 191 matches the one in profilesmetformlistfocused3Style, which this
		// style takes under key 1. Variants 4, 5 and 6 below follow the same pattern with their
		// own paths.
		profilesmetformlisticonleft3Style = new Style("profilesmetformlisticonleft3", 2048, null, null, new short[]{
				191, 1, -14, -17, -15, -2, -6, 7, 85, 8			}, 
				new Object[]{
				"/bulle_neutre.jpg", profilesmetformlistfocused3Style, new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false), new Integer(0), new Integer(0), new ColorValue( 0x384b6b, false )			});
		// Combines a ColorFill background with the same LineBorder arguments as
		// wallfieldfocusedStyle, which it takes under key 1.
		wallfieldStyle = new Style("wallfield", 2049, new ColorFill( new ColorValue( 0xf0f0f0, false ) ), new LineBorder( 0x808080, 1 ), new short[]{
				-14, -17, -15, -2, -6, 1, 7, 85			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false), wallfieldfocusedStyle, new Integer(0), new Integer(0)			});
		// screenalert1Style has identical arrays and differs only in the second constructor
		// argument, 16 here and 0 there. screenalert2Style differs from screenalert1 only in the
		// image path.
		inputtextStyle = new Style("inputtext", 16, null, null, new short[]{
				190, -14, -17, -15, 1			}, 
				new Object[]{
				"/interrogation.png", new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), focusedStyle			});
		// Takes versionfocusedStyle, built at the start of registerStyles, under key 1.
		versionStyle = new Style("version", 3, null, null, new short[]{
				-6, 1			}, 
				new Object[]{
				new SizeValue(2, false), versionfocusedStyle			});
		// Combines a RoundedFill background with a FocusBorder and takes the shared focusedStyle
		// under key 1.
		createtextStyle = new Style("createtext", 6144, new RoundedFill( 0xf0f0f0, 8, 8 ), new FocusBorder( 0x808080, 1 ), new short[]{
				32712, -11, -6, 1, -17, -15			}, 
				new Object[]{
				new SizeValue(0, false), new SizeValue(2, false), new SizeValue(0, false), focusedStyle, new ColorValue( 0x384b6b, false ), new Integer(8)			});
		// Matches the first eight entries of profilesmetformlisticonleftStyle and adds a
		// RoundedFill background, which that style does not have.
		profilesmetformlistmodelStyle = new Style("profilesmetformlistmodel", 0, new RoundedFill( 0xf0f0f0, 8, 8 ), null, new short[]{
				-14, -17, -15, -2, -6, 1, 7, 85			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false), profilesmetformlistfocusedStyle, new Integer(0), new Integer(0)			});
		screenalert1Style = new Style("screenalert1", 0, null, null, new short[]{
				190, -14, -17, -15, 1			}, 
				new Object[]{
				"/interrogation.png", new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), focusedStyle			});
		screenalert2Style = new Style("screenalert2", 0, null, null, new short[]{
				190, -14, -17, -15, 1			}, 
				new Object[]{
				"/attention.png", new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), focusedStyle			});
		// Takes two style objects, homepageStyle under key 389 and focusedmaincommandStyle under
		// key 1, so it must stay below homepageStyle's construction.
		customchoiceitemStyle = new Style("customchoiceitem", 3, null, null, new short[]{
				389, 1, 32712, -6, -16, -14, -17, -15, 85, 37			}, 
				new Object[]{
				homepageStyle, focusedmaincommandStyle, new SizeValue(2, false), new SizeValue(5, false), new Integer(64), new Integer(1), new ColorValue( 0x7fb5e3, false ), new Integer(0), new Integer(0), Style.NONE			});
		// Takes browserinputfocStyle under key 1. The two styles share key 209 with Style.INHERIT
		// and differ in their RoundBorder arguments.
		browserinputStyle = new Style("browserinput", 2049, null, new RoundBorder( 0x1e5556, 1, 10, 10 ), new short[]{
				209, -6, 1			}, 
				new Object[]{
				Style.INHERIT, new SizeValue(2, false), browserinputfocStyle			});
		activationformcountrycodetextStyle = new Style("activationformcountrycodetext", 6144, new RoundedFill( 0x7fb5e3, 8, 8 ), null, new short[]{
				-14, -17, -15, -3, 1			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(16), new SizeValue(80, true), focusedinputtext3Style			});
		// Takes browserlinkfocStyle under key 1 and otherwise differs from it only in the
		// ColorValue under -17.
		browserlinkStyle = new Style("browserlink", 0, null, null, new short[]{
				209, -10, -8, -14, -17, 1			}, 
				new Object[]{
				Style.INHERIT, new SizeValue(1, false), new SizeValue(1, false), new Integer(1), new ColorValue( 0x0000ff, false ), browserlinkfocStyle			});
		// LogoBackground is given an image path string along with plain ints. longfocusedStyle,
		// built in defineStyles, sits under key 1.
		longoperationformStyle = new Style("longoperationform", 51, new LogoBackground( 0xf0f0f0, "/logo.png", 17, 0, 0 ), null, new short[]{
				-2, -6, 1, -17, 7, 341			}, 
				new Object[]{
				new SizeValue(2, false), new SizeValue(2, false), longfocusedStyle, new ColorValue( 0xffffff, false ), new Integer(4), new Integer(17)			});
		activationformitemtextStyle = new Style("activationformitemtext", 6144, new RoundedFill( 0x7fb5e3, 8, 8 ), null, new short[]{
				-14, -17, -15, -3, 1			}, 
				new Object[]{
				new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(16), new SizeValue(20, true), focusedinputtext4Style			});
		// Takes focusedmaincommand3Style under key 1 and has no -17 or 85 entry, unlike
		// homepageStyle.
		homepage3Style = new Style("homepage3", 3, null, null, new short[]{
				32712, -6, -16, -14, -15, 1, 37			}, 
				new Object[]{
				new SizeValue(15, false), new SizeValue(5, false), new Integer(64), new Integer(1), new Integer(0), focusedmaincommand3Style, Style.NONE			});
		profilesmetformlisticonleft4Style = new Style("profilesmetformlisticonleft4", 2048, null, null, new short[]{
				191, 1, -14, -17, -15, -2, -6, 7, 85, 8			}, 
				new Object[]{
				"/checkOk.png", profilesmetformlistfocused4Style, new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false), new Integer(0), new Integer(0), new ColorValue( 0x384b6b, false )			});
		profilesmetformlisticonleft5Style = new Style("profilesmetformlisticonleft5", 2048, null, null, new short[]{
				191, 1, -14, -17, -15, -2, -6, 7, 85, 8			}, 
				new Object[]{
				"/bulle_non.jpg", profilesmetformlistfocused5Style, new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false), new Integer(0), new Integer(0), new ColorValue( 0x384b6b, false )			});
		profilesmetformlisticonleft6Style = new Style("profilesmetformlisticonleft6", 2048, null, null, new short[]{
				191, 1, -14, -17, -15, -2, -6, 7, 85, 8			}, 
				new Object[]{
				"/bulle_orange.jpg", profilesmetformlistfocused6Style, new Integer(1), new ColorValue( 0x384b6b, false ), new Integer(8), new SizeValue(1, false), new SizeValue(2, false), new Integer(0), new Integer(0), new ColorValue( 0x384b6b, false )			});
		// Takes focusedmaincommand2Style, which was built with null arrays, under key 1.
		backuppreviouspageStyle = new Style("backuppreviouspage", 3, null, null, new short[]{
				32712, 1, 37			}, 
				new Object[]{
				new SizeValue(2, false), focusedmaincommand2Style, Style.NONE			});
		// keyshift, keydelete, keyclear, keyabc and key123 below have identical arguments. All six
		// pass the same keypressedStyle and keyfocusedStyle instances.
		keyStyle = new Style("key", 51, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, -17, -15, 388, 292, 1, 144, 58			}, 
				new Object[]{
				new SizeValue(1, true), new ColorValue( 0x000000, false ), new Integer(16), new Integer(51), keypressedStyle, keyfocusedStyle, new SizeValue(15, true), new SizeValue(15, true)			});
		// Has no key 388 entry, unlike keyStyle. It takes keyspacepressed and keyspacefocused and
		// uses the wider 45 SizeValue under key 58.
		keyspaceStyle = new Style("keyspace", 51, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, -17, -15, 292, 1, 144, 58			}, 
				new Object[]{
				new SizeValue(1, true), new ColorValue( 0x000000, false ), new Integer(16), keyspacepressedStyle, keyspacefocusedStyle, new SizeValue(15, true), new SizeValue(45, true)			});
		keyshiftStyle = new Style("keyshift", 51, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, -17, -15, 388, 292, 1, 144, 58			}, 
				new Object[]{
				new SizeValue(1, true), new ColorValue( 0x000000, false ), new Integer(16), new Integer(51), keypressedStyle, keyfocusedStyle, new SizeValue(15, true), new SizeValue(15, true)			});
		keydeleteStyle = new Style("keydelete", 51, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, -17, -15, 388, 292, 1, 144, 58			}, 
				new Object[]{
				new SizeValue(1, true), new ColorValue( 0x000000, false ), new Integer(16), new Integer(51), keypressedStyle, keyfocusedStyle, new SizeValue(15, true), new SizeValue(15, true)			});
		keyclearStyle = new Style("keyclear", 51, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, -17, -15, 388, 292, 1, 144, 58			}, 
				new Object[]{
				new SizeValue(1, true), new ColorValue( 0x000000, false ), new Integer(16), new Integer(51), keypressedStyle, keyfocusedStyle, new SizeValue(15, true), new SizeValue(15, true)			});
		keyabcStyle = new Style("keyabc", 51, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, -17, -15, 388, 292, 1, 144, 58			}, 
				new Object[]{
				new SizeValue(1, true), new ColorValue( 0x000000, false ), new Integer(16), new Integer(51), keypressedStyle, keyfocusedStyle, new SizeValue(15, true), new SizeValue(15, true)			});
		key123Style = new Style("key123", 51, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, -17, -15, 388, 292, 1, 144, 58			}, 
				new Object[]{
				new SizeValue(1, true), new ColorValue( 0x000000, false ), new Integer(16), new Integer(51), keypressedStyle, keyfocusedStyle, new SizeValue(15, true), new SizeValue(15, true)			});
		// Creates a second KeyRowLayout and takes keyrowfocusedStyle, which owns the first, under
		// key 1.
		keyrowStyle = new Style("keyrow", 3, null, null, new short[]{
				39, -6, 1			}, 
				new Object[]{
				new KeyRowLayout(), new SizeValue(0, false), keyrowfocusedStyle			});
		// The focused and pressed styles it takes are two separate objects with identical
		// arguments.
		keyboardviewsubmitStyle = new Style("keyboardviewsubmit", 48, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, 144, 58, 388, 1, 292			}, 
				new Object[]{
				new SizeValue(1, true), new SizeValue(15, true), new SizeValue(15, true), new Integer(51), keyboardviewsubmitfocusedStyle, keyboardviewsubmitpressedStyle			});
		// Matches keyboardviewdisplayfocusedStyle and adds key 1 pointing at that object.
		keyboardviewdisplayStyle = new Style("keyboardviewdisplay", 2096, null, new FocusBorder( 0x000000, 1 ), new short[]{
				32712, 388, 369, 412, 1			}, 
				new Object[]{
				new SizeValue(1, true), new Integer(49), new Integer(1), new Integer(1), keyboardviewdisplayfocusedStyle			});
		// Takes lightgraytextfocusedStyle under key 1.
		lightgraytextStyle = new Style("lightgraytext", 0, null, null, new short[]{
				-17, 1			}, 
				new Object[]{
				new ColorValue( 0xe8e8e8, false ), lightgraytextfocusedStyle			});
		// Registered under "avatarstyle", the name passed here, so lookups must use that string
		// rather than "avatar".
		avatarStyle = new Style("avatarstyle", 3, null, null, new short[]{
				85, 1			}, 
				new Object[]{
				new Integer(0), menufocusedavatarStyle			});
		// Registration runs only after every style field has been assigned. Each key repeats the
		// name given to that style's constructor, and the order of the put calls has no effect on
		// lookups.
		styleRegistry.put("walltext", Styles.walltextStyle );
		styleRegistry.put("otherscreentop", Styles.otherscreentopStyle );
		styleRegistry.put("activationform", Styles.activationformStyle );
		styleRegistry.put("aboutheader", Styles.aboutheaderStyle );
		styleRegistry.put("inputform", Styles.inputformStyle );
		styleRegistry.put("wallscreen", Styles.wallscreenStyle );
		styleRegistry.put("mainscreensn", Styles.mainscreensnStyle );
		styleRegistry.put("menubar", Styles.menubarStyle );
		styleRegistry.put("browsertextitalic", Styles.browsertextitalicStyle );
		styleRegistry.put("screens4", Styles.screens4Style );
		styleRegistry.put("leftcommand", Styles.leftcommandStyle );
		styleRegistry.put("browseroptionitem", Styles.browseroptionitemStyle );
		styleRegistry.put("transferscomplete", Styles.transferscompleteStyle );
		styleRegistry.put("mainscreen", Styles.mainscreenStyle );
		styleRegistry.put("aboutformtext", Styles.aboutformtextStyle );
		styleRegistry.put("menu", Styles.menuStyle );
		styleRegistry.put("browsertext", Styles.browsertextStyle );
		styleRegistry.put("browserchoicegroupexclusive", Styles.browserchoicegroupexclusiveStyle );
		styleRegistry.put("gaugeanimationrestore", Styles.gaugeanimationrestoreStyle );
		styleRegistry.put("browserradio", Styles.browserradioStyle );
		// Because "default" is a registered key, findStyle's item-name lookup also returns
		// defaultStyle for an item named "default".
		styleRegistry.put("default", Styles.defaultStyle );
		styleRegistry.put("browsertextcode", Styles.browsertextcodeStyle );
		styleRegistry.put("commandinactive", Styles.commandinactiveStyle );
		styleRegistry.put("browserchoicegroupmultiple", Styles.browserchoicegroupmultipleStyle );
		styleRegistry.put("screens", Styles.screensStyle );
		styleRegistry.put("gaugestyle", Styles.gaugestyleStyle );
		styleRegistry.put("loginmenu", Styles.loginmenuStyle );
		styleRegistry.put("otherscreenlayout", Styles.otherscreenlayoutStyle );
		styleRegistry.put("myiconitem", Styles.myiconitemStyle );
		styleRegistry.put("browsertextbolditalic", Styles.browsertextbolditalicStyle );
		styleRegistry.put("gaugeanimationbackup", Styles.gaugeanimationbackupStyle );
		styleRegistry.put("line", Styles.lineStyle );
		styleRegistry.put("browsertextbold", Styles.browsertextboldStyle );
		styleRegistry.put("browseroption", Styles.browseroptionStyle );
		styleRegistry.put("title", Styles.titleStyle );
		styleRegistry.put("backupexplain", Styles.backupexplainStyle );
		styleRegistry.put("scrollbar", Styles.scrollbarStyle );
		styleRegistry.put("browser", Styles.browserStyle );
		styleRegistry.put("aboutlink", Styles.aboutlinkStyle );
		styleRegistry.put("backupmenu", Styles.backupmenuStyle );
		styleRegistry.put("rssdescriptionalert", Styles.rssdescriptionalertStyle );
		styleRegistry.put("messageboxstyle", Styles.messageboxstyleStyle );
		styleRegistry.put("alertcontent", Styles.alertcontentStyle );
		styleRegistry.put("browsescreen", Styles.browsescreenStyle );
		styleRegistry.put("mainscreen3", Styles.mainscreen3Style );
		styleRegistry.put("mainscreen2", Styles.mainscreen2Style );
		styleRegistry.put("gaugestyle2", Styles.gaugestyle2Style );
		styleRegistry.put("rightcommand", Styles.rightcommandStyle );
		styleRegistry.put("otherscreen", Styles.otherscreenStyle );
		styleRegistry.put("subtitle", Styles.subtitleStyle );
		styleRegistry.put("browsercheckbox", Styles.browsercheckboxStyle );
		styleRegistry.put("contactstatus", Styles.contactstatusStyle );
		styleRegistry.put("aboutlinkfocused", Styles.aboutlinkfocusedStyle );
		styleRegistry.put("keydimension", Styles.keydimensionStyle );
		styleRegistry.put("keyspacedimension", Styles.keyspacedimensionStyle );
		styleRegistry.put("keyblank", Styles.keyblankStyle );
		styleRegistry.put("keyboard", Styles.keyboardStyle );
		styleRegistry.put("keyboardview", Styles.keyboardviewStyle );
		styleRegistry.put("keyboardviewheader", Styles.keyboardviewheaderStyle );
		styleRegistry.put("smallleft", Styles.smallleftStyle );
		styleRegistry.put("formlistitem", Styles.formlistitemStyle );
		styleRegistry.put("profilesmetformlistitem", Styles.profilesmetformlistitemStyle );
		styleRegistry.put("myprofilesformlistitem", Styles.myprofilesformlistitemStyle );
		styleRegistry.put("preferencesformlistitem", Styles.preferencesformlistitemStyle );
		styleRegistry.put("longfocused", Styles.longfocusedStyle );
		styleRegistry.put("focused", Styles.focusedStyle );
		styleRegistry.put("keypressed", Styles.keypressedStyle );
		styleRegistry.put("keyfocused", Styles.keyfocusedStyle );
		styleRegistry.put("keyspacepressed", Styles.keyspacepressedStyle );
		styleRegistry.put("keyspacefocused", Styles.keyspacefocusedStyle );
		styleRegistry.put("keyrowfocused", Styles.keyrowfocusedStyle );
		styleRegistry.put("keyboardviewsubmitfocused", Styles.keyboardviewsubmitfocusedStyle );
		styleRegistry.put("keyboardviewsubmitpressed", Styles.keyboardviewsubmitpressedStyle );
		styleRegistry.put("keyboardviewdisplayfocused", Styles.keyboardviewdisplayfocusedStyle );
		styleRegistry.put("lightgraytextfocused", Styles.lightgraytextfocusedStyle );
		styleRegistry.put("menufocusedavatar", Styles.menufocusedavatarStyle );
		styleRegistry.put("menuitemfocused", Styles.menuitemfocusedStyle );
		styleRegistry.put("focusedinputtext", Styles.focusedinputtextStyle );
		styleRegistry.put("focusedinputtext2", Styles.focusedinputtext2Style );
		styleRegistry.put("focusedinputtext3", Styles.focusedinputtext3Style );
		styleRegistry.put("profilesmetformlistfocused5", Styles.profilesmetformlistfocused5Style );
		styleRegistry.put("focusedinputtext4", Styles.focusedinputtext4Style );
		styleRegistry.put("profilesmetformlistfocused6", Styles.profilesmetformlistfocused6Style );
		styleRegistry.put("profilesmetformlistfocused", Styles.profilesmetformlistfocusedStyle );
		styleRegistry.put("profilesmetformlistfocused3", Styles.profilesmetformlistfocused3Style );
		styleRegistry.put("profilesmetformlistfocused4", Styles.profilesmetformlistfocused4Style );
		styleRegistry.put("myprofilesformlistfocused", Styles.myprofilesformlistfocusedStyle );
		styleRegistry.put("wallfieldfocused", Styles.wallfieldfocusedStyle );
		styleRegistry.put("wallrepertoryupdatefocused", Styles.wallrepertoryupdatefocusedStyle );
		styleRegistry.put("browserinputfoc", Styles.browserinputfocStyle );
		styleRegistry.put("wallrepertorytextfieldfocused", Styles.wallrepertorytextfieldfocusedStyle );
		styleRegistry.put("commandactivefocused", Styles.commandactivefocusedStyle );
		styleRegistry.put("focusedmaincommand3", Styles.focusedmaincommand3Style );
		styleRegistry.put("filtertextfieldfocused", Styles.filtertextfieldfocusedStyle );
		styleRegistry.put("browserlinkfoc", Styles.browserlinkfocStyle );
		styleRegistry.put("choicebrowseformfocused", Styles.choicebrowseformfocusedStyle );
		styleRegistry.put("focusedmaincommand2", Styles.focusedmaincommand2Style );
		styleRegistry.put("menuitempressed", Styles.menuitempressedStyle );
		styleRegistry.put("focusedmaincommand", Styles.focusedmaincommandStyle );
		styleRegistry.put("browserchoicegrouppopupfocused", Styles.browserchoicegrouppopupfocusedStyle );
		styleRegistry.put("alerttitle", Styles.alerttitleStyle );
		styleRegistry.put("versionfocused", Styles.versionfocusedStyle );
		styleRegistry.put("filtertextfield", Styles.filtertextfieldStyle );
		styleRegistry.put("homepage", Styles.homepageStyle );
		styleRegistry.put("profilesmetformlisticonleft", Styles.profilesmetformlisticonleftStyle );
		styleRegistry.put("fadeout", Styles.fadeoutStyle );
		styleRegistry.put("mailalerterror", Styles.mailalerterrorStyle );
		styleRegistry.put("inputtextfieldlogin", Styles.inputtextfieldloginStyle );
		styleRegistry.put("browserchoicegrouppopup", Styles.browserchoicegrouppopupStyle );
		styleRegistry.put("screens3", Styles.screens3Style );
		styleRegistry.put("screens5", Styles.screens5Style );
		styleRegistry.put("myprofilesformlist", Styles.myprofilesformlistStyle );
		styleRegistry.put("inputtextfield", Styles.inputtextfieldStyle );
		styleRegistry.put("screens2", Styles.screens2Style );
		styleRegistry.put("choicebrowseform", Styles.choicebrowseformStyle );
		styleRegistry.put("longoperationtext", Styles.longoperationtextStyle );
		styleRegistry.put("wallrepertoryupdate", Styles.wallrepertoryupdateStyle );
		styleRegistry.put("filterpopupstyle", Styles.filterpopupstyleStyle );
		styleRegistry.put("commandactive", Styles.commandactiveStyle );
		styleRegistry.put("menuitem", Styles.menuitemStyle );
		styleRegistry.put("wallrepertorytextfield", Styles.wallrepertorytextfieldStyle );
		styleRegistry.put("mailalert", Styles.mailalertStyle );
		styleRegistry.put("choicebrowseform2", Styles.choicebrowseform2Style );
		styleRegistry.put("profilesmetformlisticonleft3", Styles.profilesmetformlisticonleft3Style );
		styleRegistry.put("wallfield", Styles.wallfieldStyle );
		styleRegistry.put("inputtext", Styles.inputtextStyle );
		styleRegistry.put("version", Styles.versionStyle );
		styleRegistry.put("createtext", Styles.createtextStyle );
		styleRegistry.put("profilesmetformlistmodel", Styles.profilesmetformlistmodelStyle );
		styleRegistry.put("screenalert1", Styles.screenalert1Style );
		styleRegistry.put("screenalert2", Styles.screenalert2Style );
		styleRegistry.put("customchoiceitem", Styles.customchoiceitemStyle );
		styleRegistry.put("browserinput", Styles.browserinputStyle );
		styleRegistry.put("activationformcountrycodetext", Styles.activationformcountrycodetextStyle );
		styleRegistry.put("browserlink", Styles.browserlinkStyle );
		styleRegistry.put("longoperationform", Styles.longoperationformStyle );
		styleRegistry.put("activationformitemtext", Styles.activationformitemtextStyle );
		styleRegistry.put("homepage3", Styles.homepage3Style );
		styleRegistry.put("profilesmetformlisticonleft4", Styles.profilesmetformlisticonleft4Style );
		styleRegistry.put("profilesmetformlisticonleft5", Styles.profilesmetformlisticonleft5Style );
		styleRegistry.put("profilesmetformlisticonleft6", Styles.profilesmetformlisticonleft6Style );
		styleRegistry.put("backuppreviouspage", Styles.backuppreviouspageStyle );
		styleRegistry.put("key", Styles.keyStyle );
		styleRegistry.put("keyspace", Styles.keyspaceStyle );
		styleRegistry.put("keyshift", Styles.keyshiftStyle );
		styleRegistry.put("keydelete", Styles.keydeleteStyle );
		styleRegistry.put("keyclear", Styles.keyclearStyle );
		styleRegistry.put("keyabc", Styles.keyabcStyle );
		styleRegistry.put("key123", Styles.key123Style );
		styleRegistry.put("keyrow", Styles.keyrowStyle );
		styleRegistry.put("keyboardviewsubmit", Styles.keyboardviewsubmitStyle );
		styleRegistry.put("keyboardviewdisplay", Styles.keyboardviewdisplayStyle );
		styleRegistry.put("lightgraytext", Styles.lightgraytextStyle );
		styleRegistry.put("avatarstyle", Styles.avatarStyle );
		styleRegistry.put( "keydimension", keydimensionStyle );
		styleRegistry.put( "keyspacedimension", keyspacedimensionStyle );
		styleRegistry.put( "key", keyStyle );
		styleRegistry.put( "keyspace", keyspaceStyle );
		styleRegistry.put( "keyshift", keyshiftStyle );
		styleRegistry.put( "keydelete", keydeleteStyle );
		styleRegistry.put( "keyclear", keyclearStyle );
		styleRegistry.put( "keyabc", keyabcStyle );
		styleRegistry.put( "key123", key123Style );
		styleRegistry.put( "keyblank", keyblankStyle );
		styleRegistry.put( "keyrow", keyrowStyle );
		styleRegistry.put( "keyboard", keyboardStyle );
		styleRegistry.put( "keyboardview", keyboardviewStyle );
		styleRegistry.put( "keyboardviewheader", keyboardviewheaderStyle );
		styleRegistry.put( "keyboardviewsubmit", keyboardviewsubmitStyle );
		styleRegistry.put( "keyboardviewdisplay", keyboardviewdisplayStyle );
		styleRegistry.put( "smallleft", smallleftStyle );
		styleRegistry.put( "formlistitem", formlistitemStyle );
		styleRegistry.put( "profilesmetformlistitem", profilesmetformlistitemStyle );
		styleRegistry.put( "myprofilesformlistitem", myprofilesformlistitemStyle );
		styleRegistry.put( "otherscreenlayout", otherscreenlayoutStyle );
		styleRegistry.put( "preferencesformlistitem", preferencesformlistitemStyle );
		styleRegistry.put( "longoperationform", longoperationformStyle );
		styleRegistry.put( "lightgraytext", lightgraytextStyle );
		styleRegistry.put( "avatarstyle", avatarStyle );
		styleRegistry.put( "customchoiceitem", customchoiceitemStyle );
	}

	/**
	 * Loads an image from the given path.
	 * 
	 * @param path the resource path of the image
	 * @param owner the owner of the image, not used here
	 * @param cache if true the loaded image is stored in an internal cache
	 * @return the requested image, taken from the cache when it is there
	 * @throws IOException if the image cannot be loaded
	 */
	public static Image loadImage( String path, Object owner, boolean cache ) throws IOException {
		// The cache is checked whenever it exists, even when cache is false. An image stored by an
		// earlier caching call is therefore returned to later non-caching calls for the same path.
		if ( imageCache != null ) {
			// A null path makes Hashtable.get throw NullPointerException here. When there is no
			// cache yet, Image.createImage rejects a null name with the same exception.
			Image image = (Image) imageCache.get(path);
			if (image != null) {
				return image;
			}			
		}
		// Loads the image from the application's resources. If this throws IOException, nothing is
		// cached and the exception passes to the caller.
		Image image = Image.createImage( path );
		if ( cache ) {
			// Created on first use, so no table exists until some caller asks for caching. After
			// that, a call with the same path returns the stored image from the check above.
			if (imageCache == null) {
				imageCache = new Hashtable();
			}
			// Only reached after the lookup above missed, so a stored path is not loaded twice
			// while the cache is in place.
			imageCache.put(path, image);
		}
		return image;
	}
	
	
	/**
	 * Searches a style for the specified item in the form.
	 * @param item the item
	 * @return the matching style, or the default style when none is registered
	 */
	public static Style findStyle( Item item ) {
		// Items that are not in a form get defaultStyle at once, before any name is read, and
		// nothing is cached for them.
		if ( item.form == null ) {
			return defaultStyle;
		}
		// Either name may be null. StringBuffer.append and string concatenation then write the
		// text "null" into the keys, so a null name produces keys such as "mainscreen>null" rather
		// than an exception.
		String type = item.name;
		String formType = item.form.name;
		
		Style style = null;
		// Collects the most specific key, which always starts with the form name.
		StringBuffer buffer = new StringBuffer();
		buffer.append(formType);
		
		String directHashKey;
		
		// when no parent exists, we can instantly search for the item style:		
		if ( item.parent == null ) {
			// Example: form "mainscreen" and item "menuitem" give "mainscreen>menuitem". At first
			// neither that key nor "mainscreen menuitem" is registered, so control falls through
			// to the lookup of "menuitem" below. The menuitemStyle found there is then stored
			// under "mainscreen>menuitem", and the next lookup ends right here.
			buffer.append( '>' ).append( type );
			directHashKey = buffer.toString();
			style = (Style) styleRegistry.get( directHashKey );
			// A hit here returns at once. This is also how entries cached at the end of this
			// method are reused.
			if ( style != null ) {
				return style;
			} else {
				String styleName;
				// then search for the direct item type:
				styleName = formType + " "+ type;
				// The space-separated key is the only other key tried in this branch. A miss
				// leaves style null and sends control to the item-name lookup after the branches.
				style = (Style) styleRegistry.get( styleName );
			} 
		}
		// the item sits directly inside a parent item:
		else if (item.parent.parent == null ) {
			Item parent = item.parent;
			String parentType;
			parentType = parent.name;
			// A parent without a name is keyed by its getTypeName() result, so the parent part of
			// each composed key comes from that type name.
			if ( parentType == null ) {
				parentType = parent.getTypeName();
			}
			// Example: form "browsescreen", parent "menu" and item "menuitem" give
			// "browsescreen>menu>menuitem". On a miss the code tries "browsescreen menuitem",
			// "browsescreen*menuitem", "menu>menuitem" and "menu menuitem" in that order, then the
			// plain item name below.
			buffer.append( '>' ).append( parentType ).append('>').append( type );
			directHashKey = buffer.toString();
			style = (Style) styleRegistry.get( directHashKey );
			if ( style != null ) {
				return style;
			} else {
				String styleName;
				// then search for the direct item type:
				styleName = formType + " "+ type;
				// The fallbacks go from most to least specific, each is tried only while nothing
				// has been found, and the first hit wins.
				style = (Style) styleRegistry.get( styleName );
				if (style == null) {
					styleName = formType + "*" + type;
					style = (Style) styleRegistry.get( styleName );
					// and at the end take the parent type to check for the style:
					if (style == null) {
						styleName = parentType + ">" + type;
						style = (Style) styleRegistry.get( styleName );
						if (style == null) {
							styleName = parentType + " " + type;
							style = (Style) styleRegistry.get( styleName );
						}
					}
				}
			} 
		} else {
			// Items nested two or more levels deep skip every composed key and go straight to the
			// item-name lookup. With directHashKey null, their result is never cached, so each
			// call repeats the lookup.
			directHashKey = null;
		}
		// Reached after any miss in the branches above. A null item name skips the lookup, because
		// Hashtable.get throws NullPointerException for a null key.
		if (style == null) {
			if (type != null) {
				style = (Style) styleRegistry.get( type );
			}
			if (style == null) {
				// defaultStyle is the last resort, so this method returns a non-null style
				// whenever defaultStyle has been set.
				style = Styles.defaultStyle;
			}
		}
		// remember the result under the full key for the next lookup
		if (directHashKey != null && style != null) {
			// The value cached here may be defaultStyle itself, and later calls for the same names
			// return it straight from the first lookup. The cached keys stay in the shared static
			// registry after reset. The style != null test keeps null out of the Hashtable, which
			// would throw on it.
			styleRegistry.put( directHashKey, style );
		}
		return style;
	}

	/**
	 * Searches a style for the given component
	 * 
	 * @param component the UI component
	 * @return the registered style, or the default style when none is registered
	 */
	public static Style findStyleByComponent(Controller component) {
		// Only the component's own name is looked up: no composed keys are tried and nothing is
		// cached. A null name makes Hashtable.get throw NullPointerException.
		Style style = (Style)styleRegistry.get( component.name );
		if ( style == null ) {
			return defaultStyle;
		}
		return style;
	}

	/**
	 * Clears the image cache and resets all registered styles.
	 */
	public static void reset() {
		// The table is emptied but kept, so loadImage keeps caching into the same object
		// afterwards.
		if (imageCache != null) {
			imageCache.clear();
		}
		// Enumerates every value in styleRegistry, including those findStyle stored under composed
		// keys. A style reachable under several keys gets reset called once per key, and the
		// composed keys themselves stay registered.
		Enumeration en = styleRegistry.elements();
		while (en.hasMoreElements()) {
			Style style = (Style) en.nextElement();
			style.reset();
		}
	}
}
