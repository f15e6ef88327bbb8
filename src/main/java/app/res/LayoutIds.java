/*
 * Layout identifiers for the configuration screen and the widget's RemoteViews.
 */
package app.res;

public abstract class LayoutIds
{
	public static int configLayout = 2131427371;
	public static int widgetLayout = 2131427372;
}
