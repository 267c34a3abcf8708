/*
 * Holds one table column's metadata and value, maps its java.sql.Types code to a Java type name,
 * and generates Java source for a matching field with a getter and a setter. getColumnBean relies
 * on getJavaType for the type and on ColumnName and Comments for the names and doc text.
 * DbSqlBuilder fills only ColumnName, ColumnType and DataValue.
 */
package hdz.db;

import java.lang.reflect.Field;
import java.sql.Types;

/**数据库表列的信息及值 -*/
public final class DbColumnInfo
{
	public String ColumnName = null;// 名称
	public String ColumnType = null;// 列数据类型
	public int ColumnLength = 0;// 长度
	public int ColumnScale = 0;// 小数
	public String Comments = null;// 列的注释信息
	public Field JavaField = null;// 对应的java类的字段
	public Object DataValue = null;// 列数据-程序内部存储的数据类型
	public int SqlDataType = 0;// Types.Xxx值

	public boolean IsAutoIncrement = false;

	/** ResultColumn.IsNullable */
	public int IsNullable = 3;

	/*************** Method For Sql ****************/

	/** 获取java类型 */
	protected String getJavaType(Integer xSqlType)
	{		
		// The Integer is unboxed for each comparison with a Types constant. Every code not listed
		// falls through to the final branch, so a type name is returned for any input.
		if (xSqlType == Types.VARCHAR || xSqlType == Types.NVARCHAR
				|| xSqlType == Types.CHAR || xSqlType == Types.NCHAR
				|| xSqlType == Types.LONGVARCHAR || xSqlType == Types.LONGNVARCHAR
				|| xSqlType == Types.SQLXML)// 对应String类型
			return "String";
		else if (xSqlType == Types.INTEGER)// 对应int类型
			return "Integer";
		else if (xSqlType == Types.SMALLINT)// 对应我short类型
			return "Short";
		else if (xSqlType == Types.TINYINT)// 对应我byte类型
			return "Byte";
		else if (xSqlType == Types.BIT)// 对应我boolean类型
			return "Boolean";
		else if (xSqlType == Types.REAL)// 对应我float类型
			return "Float";
		else if (xSqlType == Types.FLOAT || xSqlType == Types.DOUBLE)// 对应我double类型
			return "Double";
		else if (xSqlType == Types.BIGINT)// 对应我long类型
			return "Long";
		else if (xSqlType == Types.NUMERIC || xSqlType == Types.DECIMAL)//
		{
			return "java.math.BigDecimal";
		} else if (xSqlType == Types.TIME || xSqlType == Types.TIMESTAMP
				|| xSqlType == Types.DATE)// 对应我java.util.Date
			return "java.util.Date";
		else if (xSqlType == Types.BINARY || xSqlType == Types.VARBINARY
				|| xSqlType == Types.LONGVARBINARY || xSqlType == Types.BLOB)
			return "byte[]";
		else
			return "String";// 其它类型(包括CLOB)按字符串处理
	}

	

	public String getColumnBean()
	{
		// For ColumnName "Age" and SqlDataType Types.INTEGER the output is "protected Integer
		// Age;", "public Integer getAge()" and "public void setAge(Integer xValue)". Each member
		// is preceded by a doc comment built from Comments, and lines are separated by CRLF.
		String javatype = getJavaType(this.SqlDataType);
		StringBuilder tmp = new StringBuilder();

		tmp.append(String.format("\r\n /**%s*/", this.Comments));// 类键字节标签即注释

		tmp.append(String.format("\r\n protected %s %s;", javatype,
				this.ColumnName));// 字段

		tmp.append(String.format("\r\n /**获取：%s*/", this.Comments));
		tmp.append(String
				.format("\r\n public %s get%s(){\r\n\treturn %s;\r\n }",
						javatype, this.ColumnName, this.ColumnName));// get

		tmp.append(String.format("\r\n /**设置：%s*/", this.Comments));
		tmp.append(String
				.format("\r\n public void set%s(%s xValue){\r\n\t%s=xValue;\r\n }",
						this.ColumnName, javatype, this.ColumnName));// set
		tmp.append("\r\n");
		return tmp.toString();
	}
}
