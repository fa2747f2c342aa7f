/*
 * Literal, non-regex string replace and split. The split keeps empty fields and puts a value
 * chosen by the caller in their place.
 */
package base.util;

import java.util.Vector;

/**
 * <p>
 * Description: 字符串工具类(按字面值替换与拆分)
 */
public class ExtString {
	/**
	 * 把sSource中所有的sOld按字面值替换为sNew
	 */
	public static String replace(String sSource, String sOld, String sNew) {
		// An empty sOld would match between every character, so the source is returned unchanged.
		// A null sNew deletes the matches.
		if (sSource == null || sOld == null || sOld.length() == 0)
			return sSource;
		return sSource.replace(sOld, sNew == null ? "" : sNew);
	}

	/**
	 * 按字面值的分隔符拆分,保留空字段;空字段以sNull代替
	 */
	public static String[] split(String sSource, String sSplit, String sNull) {
		if (sSource == null)
			return null;
		Vector vResult = new Vector();
		int iStart = 0;
		int iIndex;
		// split("a,,b", ",", "-") gives [a, -, b]. A null or empty separator returns the whole
		// string as one field.
		while (sSplit != null && sSplit.length() > 0 && (iIndex = sSource.indexOf(sSplit, iStart)) >= 0) {
			vResult.add(sSource.substring(iStart, iIndex));
			iStart = iIndex + sSplit.length();
		}
		vResult.add(sSource.substring(iStart));
		String[] aResult = new String[vResult.size()];
		for (int i = 0; i < aResult.length; i++) {
			aResult[i] = (String) vResult.elementAt(i);
			if (aResult[i].length() == 0)
				aResult[i] = sNull;
		}
		return aResult;
	}
}
