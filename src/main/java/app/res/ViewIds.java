/*
 * Holds the view identifiers that TerminoWidget and its configuration activity look up. These are
 * five numbered slots each of event rows, titles, times and color bars, plus buttons, status text,
 * the token field, three radio groups with their options, and a help link. All fields are mutable
 * statics.
 */
package app.res;

public abstract class ViewIds
{
	public static int eventTitle3 = 2131230917;
	public static int eventTitle4 = 2131230918;
	public static int tokenInput = 2131230920;
	public static int eventWhen0 = 2131230932;
	public static int eventWhen1 = 2131230933;
	public static int eventWhen2 = 2131230934;
	public static int eventWhen3 = 2131230935;
	public static int eventWhen4 = 2131230936;
	public static int refreshButton = 2131230937;
	public static int launchButton = 2131230938;
	public static int statusText = 2131230939;
	public static int eventBar0 = 2131230782;
	public static int eventBar1 = 2131230783;
	public static int eventBar2 = 2131230784;
	public static int eventBar3 = 2131230785;
	public static int eventBar4 = 2131230786;
	public static int countOneRadio = 2131230803;
	public static int countThreeRadio = 2131230804;
	public static int countFiveRadio = 2131230805;
	public static int countGroup = 2131230806;
	public static int modeGroup = 2131230836;
	public static int modeTodayRadio = 2131230837;
	public static int modeUpcomingRadio = 2131230838;
	public static int helpLink = 2131230848;
	/**
	 * TerminoWidget copies the numbered event ids into int arrays when its class is initialised,
	 * so reassigning one of these fields afterwards does not reach those arrays.
	 */
	public static int eventRow0 = 2131230856;
	public static int eventRow1 = 2131230857;
	public static int eventRow2 = 2131230858;
	public static int eventRow3 = 2131230859;
	public static int eventRow4 = 2131230860;
	public static int saveButton = 2131230861;
	public static int sourceAllRadio = 2131230884;
	public static int sourceFeedRadio = 2131230886;
	public static int sourceGroup = 2131230887;
	public static int sourceOwnRadio = 2131230890;
	public static int eventTitle0 = 2131230914;
	public static int eventTitle1 = 2131230915;
	public static int eventTitle2 = 2131230916;
}
