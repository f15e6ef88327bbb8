/*
 * Holds two groups of int identifiers as public static fields of an abstract class, with no
 * methods, so callers read each value directly by name.
 */
package app.ids;

/**
 * Static resource identifiers.
 */
public abstract class ResourceIds {
	/**
	 * Not final, so these are not compile-time constants: reads fetch the current value, any code
	 * may reassign it, and none can be a switch case label.
	 */
	public static int resIdCapA = 2131230752;
	public static int resIdCapB = 2131230753;
	public static int resIdCapC = 2131230754;
	public static int resIdCapD = 2131230755;
	public static int resIdCapE = 2131230756;
	public static int resIdCapF = 2131230757;
	public static int resIdCapG = 2131230758;
	/**
	 * Values gap from here: H to L run consecutively, then M to N and O to P each follow a skip of
	 * two.
	 */
	public static int resIdCapH = 2131230894;
	public static int resIdCapI = 2131230895;
	public static int resIdCapJ = 2131230896;
	public static int resIdCapK = 2131230897;
	public static int resIdCapL = 2131230898;
	public static int resIdCapM = 2131230901;
	public static int resIdCapN = 2131230902;
	public static int resIdCapO = 2131230905;
	public static int resIdCapP = 2131230906;
	
	/**
	 * Lowercase a to z take 26 consecutive values, so each equals resIdLowerA plus the letter's
	 * zero-based alphabet position; z plus one gives resIdCapA.
	 */
	public static int resIdLowerA = 2131230726;
	public static int resIdLowerB = 2131230727;
	public static int resIdLowerC = 2131230728;
	public static int resIdLowerD = 2131230729;
	public static int resIdLowerE = 2131230730;
	public static int resIdLowerF = 2131230731;
	public static int resIdLowerG = 2131230732;
	public static int resIdLowerH = 2131230733;
	public static int resIdLowerI = 2131230734;
	public static int resIdLowerJ = 2131230735;
	public static int resIdLowerK = 2131230736;
	public static int resIdLowerL = 2131230737;
	public static int resIdLowerM = 2131230738;
	public static int resIdLowerN = 2131230739;
	public static int resIdLowerO = 2131230740;
	public static int resIdLowerP = 2131230741;
	public static int resIdLowerQ = 2131230742;
	public static int resIdLowerR = 2131230743;
	public static int resIdLowerS = 2131230744;
	public static int resIdLowerT = 2131230745;
	public static int resIdLowerU = 2131230746;
	public static int resIdLowerV = 2131230747;
	public static int resIdLowerW = 2131230748;
	public static int resIdLowerX = 2131230749;
	public static int resIdLowerY = 2131230750;
	public static int resIdLowerZ = 2131230751;
	
	
}
