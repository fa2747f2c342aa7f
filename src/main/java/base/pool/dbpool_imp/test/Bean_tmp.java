/*
 * Holds one table row whose typed fields are exposed to the mapping layer as string properties,
 * and provides batch list, update, insert and delete helpers for arrays of such rows. list hands
 * this instance to DBMap.query as the row template. update, insert and delete each open one
 * DBSession, issue one statement per array element and return the result of closeSession.
 */
package base.pool.dbpool_imp.test;

import base.db.DBMap;
import base.db.DBSession;
import base.db.ICopy;
import base.util.DateTime;

import java.util.Date;

public class Bean_tmp implements Cloneable, java.io.Serializable, ICopy {
	public int id;
	public StringBuffer txt;
	public String small_txt;
	public Date dt;
	public String rowid;

	public String getId() {
		return Integer.toString(id);
	}

	/**
	 * Null or non-numeric input throws inside parseInt, and the swallowed exception leaves id
	 * unchanged.
	 */
	public void setId(String id) {
		try {
			this.id = Integer.parseInt(id);
		} catch (Exception ex) {
		}
	}

	/**
	 * Throws NullPointerException while txt is still null.
	 */
	public String getTxt() {
		return new String(txt);
	}

	/**
	 * A null argument makes the StringBuffer constructor throw, so txt keeps its previous value.
	 */
	public void setTxt(String txt) {
		try {
			this.txt = new StringBuffer(txt);
		} catch (Exception ex) {
		}
	}

	public String getSmall_txt() {
		return small_txt;
	}

	public void setSmall_txt(String small_txt) {
		this.small_txt = small_txt;
	}

	public String getDt() {
		if (dt != null)
			return DateTime.format(dt);
		else
			return null;
	}

	/**
	 * The text must follow the pattern yyyyMMddHHmmss, i.e. fourteen digits.
	 */
	public void setDt(String dt) {
		this.dt = DateTime.getStandDate("yyyyMMddHHmmss", dt);
	}

	public String getRowid() {
		return rowid;
	}

	public void setRowid(String rowid) {
		this.rowid = rowid;
	}

	/**
	 * Returns a new empty instance, not a copy of this row's fields.
	 */
	public Object CopySelf() {
		return new Bean_tmp();
	}

	/**
	 * A null query result is returned as null rather than as an empty array.
	 */
	public Bean_tmp[] list(String tableName, String where, int iStartIndedx,
			int iEndIndedx, StringBuffer sbTotal) {
		Object[] aTemp = DBMap.query(this, tableName, where, iStartIndedx, iEndIndedx,
				sbTotal);
		if (aTemp != null)
			return (Bean_tmp[]) aTemp;
		else
			return null;
	}

	public Bean_tmp[] list(String tableName, String where) {
		// -1, -1 and null ask for no row range and no total count.
		return list(tableName, where, -1, -1, null);
	}

	public boolean update(String tableName, Bean_tmp[] aData) {
		if (aData == null)
			return false;
		DBSession session = DBSession.openSession();
		for (int i = 0; i < aData.length; i++) {
			// Rows are matched by rowid, with each single quote doubled, so a'b becomes a''b. A
			// null rowid becomes the text "null".
			session.update(aData[i], tableName, "where rowid='"
					+ String.valueOf(aData[i].rowid).replace("'", "''") + "'");
		}
		return session.closeSession();
	}

	public boolean insert(String tableName, Bean_tmp[] aData) {
		// A null array returns false without opening a session, while an empty array opens and
		// closes one.
		if (aData == null)
			return false;
		DBSession session = DBSession.openSession();
		for (int i = 0; i < aData.length; i++) {
			session.insert(aData[i], tableName);
		}
		return session.closeSession();
	}

	public boolean delete(String tableName, Bean_tmp[] aData) {
		if (aData == null)
			return false;
		DBSession session = DBSession.openSession();
		// single bind parameter: {value, type name}
		Object[] aTemp = new Object[1];
		for (int i = 0; i < aData.length; i++) {
			// The one-slot array is reused, and each pass puts a new value/type pair in slot 0.
			aTemp[0] = new Object[] { aData[i].rowid, "java.lang.String" };
			session.delete("delete from " + tableName + " where rowid=?", aTemp);
		}
		return session.closeSession();
	}
}
