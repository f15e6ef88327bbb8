/*
 * Declares eighteen int resource identifiers as public static fields. They are not final, so any
 * code can reassign them at run time, and each starts from a literal value written here.
 */
package app.drawables;

public abstract class IconIds
{
	public static int resourceId0 = 2131230759;
	public static int resourceId1 = 2131230760;
	public static int resourceId2 = 2131230761;
	public static int resourceId3 = 2131230764;
	public static int resourceId4 = 2131230765;
	public static int resourceId5 = 2131230767;
	public static int resourceId6 = 2131230795;
	public static int resourceId7 = 2131230801;
	public static int resourceId8 = 2131230802;
	public static int resourceId9 = 2131230808;
	public static int resourceId10 = 2131230820;
	public static int resourceId11 = 2131230834;
	public static int resourceId12 = 2131230877;
	public static int resourceId13 = 2131230881;
	public static int resourceId14 = 2131230883;
	public static int resourceId15 = 2131230891;
	public static int resourceId16 = 2131230912;
	public static int resourceId17 = 2131230922;
}
