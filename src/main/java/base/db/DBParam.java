/*
 * Collects bind values for a SQL statement as {value, type} pairs in placeholder order. Values are
 * either appended by position or, after prepareSql rewrites :name markers to ?, filled by name.
 * getParam and getParamNum hand the list to the executor.
 */
package base.db;

import java.util.Vector;

/**
 * <p>
 * Description: SQL绑定参数,每个参数为{值,类型名}
 * 支持按位置添加(addParam),也支持":名称"形式的命名参数(prepareSql后setParamByName)
 */
public class DBParam
{
    /**参数列表,每项为Object[]{值,类型名}*/
    private Vector vParam = new Vector();

    /**prepareSql解析出的命名参数,按出现的顺序*/
    private Vector vName = new Vector();

    public DBParam()
    {
    }

    /**
     * 按位置添加一个参数
     */
    public void addParam(Object value, String sType)
    {
        vParam.add(new Object[] { value, sType });
    }

    /**
     * 把sql中的":名称"换成"?",并记录名称的顺序;引号中的内容不处理
     */
    public String prepareSql(String sql)
    {
        StringBuffer sbSql = new StringBuffer();
        boolean bQuote = false;
        int i = 0;
        while (i < sql.length())
        {
            char c = sql.charAt(i);
            if (c == '\'')
                bQuote = !bQuote;
            // Outside quotes, a ':' followed by an identifier start begins a name. For "a=:id and
            // b=':x'" the result is "a=? and b=':x'" and the names are [id].
            if (!bQuote && c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1)))
            {
                int iEnd = i + 1;
                while (iEnd < sql.length() && Character.isJavaIdentifierPart(sql.charAt(iEnd)))
                    iEnd++;
                vName.add(sql.substring(i + 1, iEnd));
                // A null String slot is reserved for each name so that the index in vName equals
                // the index in vParam. This holds only when prepareSql runs before any addParam.
                vParam.add(new Object[] { null, "String" });
                sbSql.append('?');
                i = iEnd;
                continue;
            }
            sbSql.append(c);
            i++;
        }
        return sbSql.toString();
    }

    /**
     * 给名为sName的命名参数赋值(同名出现多次时都赋值)
     */
    public void setParamByName(Object value, String sType, String sName)
    {
        for (int i = 0; i < vName.size(); i++)
        {
            // Every occurrence of the name is set, so :id used twice binds the same value in both
            // places.
            if (vName.elementAt(i).equals(sName))
                vParam.set(i, new Object[] { value, sType });
        }
    }

    public Object[] getParam()
    {
        return vParam.toArray();
    }

    public int getParamNum()
    {
        return vParam.size();
    }
}
