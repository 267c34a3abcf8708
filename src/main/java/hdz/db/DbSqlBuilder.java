/*
 * Collects column name and value pairs for one table and writes them out as literal INSERT or
 * UPDATE SQL text, or a DELETE with a condition the caller supplies. bindNewColumnValue and
 * bindNewColumnValues fill ClomunValueS, where a later binding replaces an earlier one of the same
 * name. The getSqlFor methods read that list in order, so all binding must happen before the SQL
 * is generated. dispose empties the list.
 */
package hdz.db;

import hdz.base.IDisposable;
import hdz.base.MessageException;

import java.sql.Blob;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**Sql语句自动生成器*/
public class DbSqlBuilder implements IDisposable
{
	
	/**
	 * The generators write only code 0 (DataType_Number) unquoted. Every other code, DataType_Date
	 * and DataType_SqlExpress included, is wrapped in single quotes.
	 */
	public static final int DataType_Number = 0;

	public static final int DataType_String = 1;
	
	public static final int DataType_Date =2;
	public static final int DataType_SqlExpress =3;
	
	public static final int DataType_CLOB =21;
	public static final int DataType_BLOB =22;

	

	private static final String InsertCommandtext_Format = "INSERT INTO {0}({1}) VALUES ({2})";
	/** 
	 * 参数
	 * {0} UPDATE XXX -> xxx 表名
	 * {1}= UPDATE XXX set XXX=# -------{1}------- where xxx=@xxx
	 * {2}= where条件*/
	private static final String UpdateCommandtext_Format = "Update {0} set {1} where {2}";
	
	public void dispose()
	{
		if(this.ClomunValueS!=null)
		{
			ClomunValueS.clear();
		}
	}
	
	public DbSqlBuilder()
	{
		this("");
	}
	public DbSqlBuilder(String xTableName)
	{
		this.TableName=xTableName;
		this.ClomunValueS=new ArrayList<DbColumnInfo>();
	}
	
	/**xTableName=表名称*/
	private String TableName = null;

	/**
	 * 各个列需要赋的值
	 * 相同名称(忽略大小写)的列只存储最后一个
	 */
	private List<DbColumnInfo> ClomunValueS = null;
	
	/**将新的列值加入列表，并去除重复*/
	private void addToClomunValueList(DbColumnInfo xColumnValue)
	{
		// The earlier entry is removed and the new one is appended, so binding "name" after "ID"
		// and "Name" gives the order ID, name. At most one entry per case-insensitive name can
		// exist, because each add removes any previous one.
		for (int i = ClomunValueS.size() - 1; i >= 0; i--)
		{
			if (ClomunValueS.get(i).ColumnName
					.equalsIgnoreCase(xColumnValue.ColumnName))
			{
				ClomunValueS.remove(i);
				break;
			}
		}
		ClomunValueS.add(xColumnValue);
	}

	/******************************
	 * 预编译参数赋值支持
	 ***********************************/

	/**
	 * 获取需要编译的参数索引，从1开始
	 * 
	 * @param xColumn
	 *            列名称
	 * @return 返回参数索引顺序，-1未找到
	 */
	public final int getPreparedParameterIndex(String xColumn)
	{
		// Counts the String values equal to "?" in list order, up to and including the matching
		// column. With A="?", B="x", C="?", the column C gives 2. A column whose value is not a
		// String is never matched and gives -1.
		int no = 0;
		for (int k = 0; k < ClomunValueS.size(); k++)
		{
			DbColumnInfo cv = ClomunValueS.get(k);
			if (cv.DataValue instanceof java.lang.String)
			{
				if ("?".equalsIgnoreCase((String) cv.DataValue))
					no += 1;
				if (cv.ColumnName.equalsIgnoreCase(xColumn))
					return no;
			}
		}
		return -1;
	}

	

	
	


	/** 添加更新或插入的列名、值、类型*/
	public final void bindNewColumnValue(String xColumn,Object xvalue, int xDataType)
	{
		// A null value is silently ignored, and any earlier binding for the column stays. The type
		// code is stored as its decimal string, for example "0", which is what the generators
		// compare against.
		if (xvalue == null)
			return;
		DbColumnInfo cd = new DbColumnInfo();
		cd.ColumnName = xColumn;
		cd.ColumnType = String.valueOf(xDataType);
		cd.DataValue = xvalue;
		addToClomunValueList(cd);
	}

	/** 批量绑定列名与值，数值和SqlExpress不加引号*/
	public final void bindNewColumnValues(Map<String, Object> xColumnValues)
	{
		if (xColumnValues == null)
			return;
		for (Map.Entry<String, Object> entry : xColumnValues.entrySet())
		{
			Object valueObj=entry.getValue();
			if (valueObj instanceof SqlExpress)
				bindNewColumnValue(entry.getKey(), entry.getValue(),DataType_Number);
			else if (valueObj instanceof Number)
				bindNewColumnValue(entry.getKey(), entry.getValue(),DataType_Number);
			else
				bindNewColumnValue(entry.getKey(), entry.getValue(),DataType_String);
		}		
	}

	/** 生成UpdateSql*/
	public final String getSqlForUpdate(String xConditionSql)
	{
		if (ClomunValueS.size() == 0)
			throw new MessageException(Mys_Err,
					"当前更新操作中没有有效更新数据");
		StringBuilder FieldAndValueS = new StringBuilder();
		int i = 0;
		while (i < ClomunValueS.size())
		{
			if (i > 0)
				FieldAndValueS.append(",");
			DbColumnInfo TheRow = ClomunValueS.get(i);
			// A Number-typed entry is appended as is, e.g. Age=5. Any other entry is quoted with
			// embedded quotes doubled, e.g. "O'Brien" becomes Name='O''Brien'. An empty list
			// throws MessageException before any text is built.
			if ("0".equals(TheRow.ColumnType))
				FieldAndValueS.append(TheRow.ColumnName + "=" + TheRow.DataValue
						);
			else
				FieldAndValueS.append(TheRow.ColumnName + "='"
						+ String.valueOf(TheRow.DataValue).replace("'", "''") + "'");
			i += 1;
		}
		String sqlcmd = UpdateCommandtext_Format
				.replace("{0}", TableName);
		sqlcmd = sqlcmd.replace("{1}", FieldAndValueS.toString());
		sqlcmd = sqlcmd.replace("{2}", xConditionSql);
		return sqlcmd;
	}
	public final String getSqlForDelete(String xConditionSql)
	{
		// The condition text is appended as given after the table name.
		return "DELETE "+ TableName + " where "+xConditionSql;
	}

	private final static int Mys_Err=500;
	public final String getSqlForQuery(String xConditionSql)
	{
		return null;
	}
	
	/**生成insert sql 并加入对应的列名称==值*/
	public final String getSqlForInsert(String xConditionSql)
	{
		if (ClomunValueS.size() == 0)
			throw new MessageException(Mys_Err,
					"当前插入操作中没有绑定有效数据");
		StringBuilder FieldInfo = new StringBuilder();
		StringBuilder ValueInfo = new StringBuilder();
		int i = 0;
		while (i < ClomunValueS.size())
		{
			if (i > 0)
			{
				FieldInfo.append(",");
				ValueInfo.append(",");
			}
			DbColumnInfo TheRow = ClomunValueS.get(i);
			FieldInfo.append(TheRow.ColumnName);
			// Columns and values are appended in the same list order, so the Nth name always lines
			// up with the Nth value. The quoting rules match the update builder.
			if ("0".equals(TheRow.ColumnType) )
				ValueInfo.append(TheRow.DataValue);
			else
				ValueInfo.append("'"+String.valueOf(TheRow.DataValue).replace("'", "''")+"'");
			i += 1;
		}
		String sqlcmd = InsertCommandtext_Format
				.replace("{0}", TableName);
		if (FieldInfo.length() > 0)
		{
			sqlcmd = sqlcmd.replace("{1}", FieldInfo.toString());
			sqlcmd = sqlcmd.replace("{2}", ValueInfo.toString());
		}
	 
		return  sqlcmd;
	}
	
	/**以Blob方式写入列数据*/
	public static void BindCLOBColumn(ResultSet rset,String xColumn,byte[] xData)throws Exception
	{
		// Writes xData into the column's Blob starting at position 1, JDBC's first byte; the
		// ResultSet must be on the target row.
		Blob rs=rset.getBlob(xColumn) ;
		rs.setBytes(1, xData);
	}
}
