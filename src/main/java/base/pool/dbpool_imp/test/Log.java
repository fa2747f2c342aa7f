/*
 * Scans text log files, takes a service name from each line that contains a marker, and inserts
 * one service_log row per match, with up to 150 inserts per batch. main calls openFile, insertLog
 * and closeFile in that order for each file. The shared flag bOver marks the end of the current
 * file. openFile clears it, or sets it if the open fails. createInsertSql sets it at end of input
 * or on a read error. insertLog keeps requesting batches until it is set.
 */
package base.pool.dbpool_imp.test;

import base.pool.dbpool_imp.DBMap;
import base.pool.dbpool_imp.DBSql;
import base.util.DateTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class Log {

	/**
	 * Opened by openFile, read line by line by createInsertSql, and closed by closeFile.
	 */
	private BufferedReader in = null;

	private String sFileName = "";

	/**
	 * Copied onto every row inserted from the current run.
	 */
	private String ip = "";

	private String sTemp = "";

	private boolean bOver = false;

	private DBSql dbsql = new DBSql();

	private int iLineNum = 0;

	/**
	 * 读取日志行，为至多150条服务调用记录生成插入语句
	 * 
	 * @return 拼接好的插入语句，出错时返回null
	 */

	private String createInsertSql() {
		try {
			int iNum = 150;
			int iCount = 0;
			StringBuffer sbResult = new StringBuffer();
			while ((!bOver) && (iCount < iNum)) {
				try {
					sTemp = in.readLine();
				} catch (IOException ex1) {
					bOver = true;
					break;
				}
				if (sTemp == null) {
					bOver = true;
					break;
				}
				// The service name is the text between the first and second ';' after the marker.
				// For example, "x PDBMidWare(a;svc;rest" yields "svc". A line without the marker
				// or without both semicolons is skipped.
				int iStartIndex = sTemp.indexOf("PDBMidWare(");
				if (iStartIndex < 0)
					continue;
				int iEndIndex = sTemp.indexOf(";", iStartIndex + 1);
				if (iEndIndex < 0)
					continue;
				iStartIndex = iEndIndex;
				iEndIndex = sTemp.indexOf(";", iEndIndex + 1);
				if (iStartIndex >= 0 && iEndIndex >= 0) {
					Bean_service_log log = new Bean_service_log();
					log.service_name = sTemp.substring(iStartIndex + 1, iEndIndex);
					// A line whose field equals this exact string produces no row and is not
					// counted.
					if (log.service_name.equals("&E@1:59"))
						continue;
					log.ip = ip;
					sbResult.append(DBMap.getInsertSql(log, "service_log", 0));
					sbResult.append(";\n");
					// Only emitted statements count toward the limit, so non-matching lines do not
					// end a batch early.
					iCount++;
				}
			}
			// Returns an empty string when no line matched before the end of the file.
			return new String(sbResult);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 分批执行插入语句：
	 * begin
	 * insert into ...;
	 * insert into ...;
	 * commit;
	 * end;
	 * 
	 */
	private void insertLog() {
		String sql = "";
		try {
			while (!bOver) {
				sql = createInsertSql();
				// A null batch or a blank batch is skipped. The loop still runs until
				// createInsertSql sets bOver.
				if ((sql != null) && (sql.trim().length() > 0)) {
					// Wraps the batch in one block that ends in commit, so the whole batch is sent
					// in a single executeSql call.
					sql = "begin\n" + sql + "commit;\nend;";
					base.util.Result result = dbsql.executeSql(sql);
					System.out.println("执行sql:" + sql + "\r\n\r\n");
					// A failed batch is only printed, and reading continues with the next batch.
					if (result.result_code != 0)
						System.out.println("执行失败:" + result.result_detail);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 打开日志文件
	 * 
	 */
	private void openFile() {
		try {
			// The previous file left bOver set to true. Without this reset, insertLog would do
			// nothing for every file after the first.
			bOver = false;
			File file = new File(sFileName);
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		} catch (Exception ex) {
			// Setting the flag on failure makes insertLog return at once for this file.
			bOver = true;
			ex.printStackTrace();
		}
	}

	/**
	 * 关闭文件
	 * 
	 */
	private void closeFile() {
		try {
			// If the file never opened, in may be null or stale, and the resulting exception is
			// only printed.
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		Log log = new Log();
		try {
			// With two or more arguments, only the given file is processed, using the given ip.
			if (args.length >= 2) {
				log.sFileName = args[0];
				log.ip = args[1];
			} else {
				log.sFileName = "D:/temp/自动台日志/FlowRun.log56";
				log.ip = "10.238.18.10";
			}
			Date dtBegin = new Date();
			System.out.println(DateTime.format(dtBegin) + ":开始添加日志");

			String[] aFileNames = args.length >= 2 ? new String[] { log.sFileName } : new String[] { "D:/temp/自动台日志/FlowRun.log27",
					"D:/temp/自动台日志/FlowRun.log28", "D:/temp/自动台日志/FlowRun.log29",
					"D:/temp/自动台日志/FlowRun.log30", "D:/temp/自动台日志/FlowRun.log31",
					"D:/temp/自动台日志/FlowRun.log32", "D:/temp/自动台日志/FlowRun.log33",
					"D:/temp/自动台日志/FlowRun.log36", "D:/temp/自动台日志/FlowRun.log37",
					"D:/temp/自动台日志/FlowRun.log38", "D:/temp/自动台日志/FlowRun.log40",
					"D:/temp/自动台日志/FlowRun.log41", "D:/temp/自动台日志/FlowRun.log42",
					"D:/temp/自动台日志/FlowRun.log43", "D:/temp/自动台日志/FlowRun.log44",
					"D:/temp/自动台日志/FlowRun.log45", "D:/temp/自动台日志/FlowRun.log46",
					"D:/temp/自动台日志/FlowRun.log47", "D:/temp/自动台日志/FlowRun.log48",
					"D:/temp/自动台日志/FlowRun.log49", "D:/temp/自动台日志/FlowRun.log52",
					"D:/temp/自动台日志/FlowRun.log53", "D:/temp/自动台日志/FlowRun.log54",
					"D:/temp/自动台日志/FlowRun.log55", "D:/temp/自动台日志/FlowRun.log56" };
			// Without args every file of the list is read, and the same ip is used for all files.
			for (int i = 0; i < aFileNames.length; i++) {
				log.sFileName = aFileNames[i];
				System.out.println("添加日志文件:" + log.sFileName);
				log.openFile();
				log.insertLog();
				log.closeFile();
				System.out.println("添加日志文件[" + log.sFileName + "]完毕");
			}
			Date dtEnd = new Date();

			// Elapsed milliseconds divided by 3,600,000 give hours with their fraction. For example,
			// 5,400,000 ms prints 1.5.
			System.out
					.println(DateTime.format(dtEnd) + ":添加完毕,共使用了"
							+ ((dtEnd.getTime() - dtBegin.getTime()) / (1000.0 * 60 * 60))
							+ "小时");
			System.exit(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
