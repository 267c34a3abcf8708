/*
 * String slicing, conversion and search helpers: cutting text around the first or last occurrence
 * of a marker, parsing numbers with a fallback, literal split and replace, and a case-insensitive
 * regex search. The marker and conversion helpers catch their exceptions and pass them to
 * Config.throwException. If that call returns, they give back the untouched input, an empty string
 * or the default value. The split, replace and regex helpers let exceptions propagate.
 */
package hdz.base;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelp {
	public static String getFirstMid(String s, String start, String end) throws Exception
	{
		String t = "";
		try
		{
			// For s "a[x]b", start "[" and end "]", p0 is 1, p1 is 2 and p2 is 3, so the result is
			// "x". A missing start, a missing end, or an end right after start (p2 == p1) all give
			// "".
			int p0 = s.indexOf(start);
			int p1 = p0+start.length();
			int p2 = s.indexOf(end,p1);
			if (p2 > p1 && p0 > -1)
			{
				t = s.substring(p1, p2);
			}
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
		}
		return t;
	}
	public static String getMaxLeft(String s, String start) throws Exception
	{
		try
		{
			 // The four cuts differ in which occurrence they use. For s "a.b.c" and marker ".",
			 // getMaxLeft gives "a.b", getMinLeft "a", getMaxRight "b.c" and getMinRight "c". With
			 // no occurrence, each returns s unchanged.
			 int p = s.lastIndexOf(start);
			 if (p > -1)
			 {
				 s = s.substring(0,p);
			 }
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
		}
		return s;
	}	
	public static String getMinLeft(String s, String start) throws Exception
	{
		try
		{
			 int p = s.indexOf(start);
			 if (p > -1)
			 {
				 s = s.substring(0,p);
			 }
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
		}
		return s;
	}		
	
	public static String getMaxRight(String s, String end) throws Exception
	{
		try
		{
			 int p = s.indexOf(end);
			 if (p > -1)
			 {
				 s = s.substring(p+end.length());
			 }
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
		}
		return s;
	}	
	public static String getMinRight(String s, String end) throws Exception
	{
		try
		{
			 int p = s.lastIndexOf(end);
			 if (p > -1)
			 {
				 s = s.substring(p+end.length());
			 }
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
		}
		return s;
	}
	
	
	public static int toInt32(String text, int defaultValue) throws Exception
	{
		int value = defaultValue;
		try
		{
			// text is trimmed, so " 42 " parses to 42. The default survives only if parsing fails
			// and Config.throwException returns.
			value = Integer.parseInt(text.trim());
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
		}
		return value;
	}
	public static byte[] toBytes(String text,String encodingName) throws Exception
	{
		byte[] data = null;
		try
		{
			data = text.getBytes(encodingName);
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
		}
		return data;
	}		
	public static float toFloat(String text, float defaultValue) throws Exception
	{
		float value = defaultValue;
		try
		{
			value = Float.parseFloat(text);
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
		}
		return value;
	}	
	public static long toLong(String text, long defaultValue) throws Exception
	{
		long value = defaultValue;
		try
		{
			value = Long.parseLong(text);
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
		}
		return value;
	}	
	public static int findByRegexExpress(String text, String expression)
    {
		/*
			Pattern.UNIX_LINES 模式下，在以下符号时'\n'才被认作一行的终止，并且与.，^，以及$一起使用。    
			Pattern.CASE_INSENSITIVE 不区分大小写的匹配。默写情况下，这种匹配假定只有US-ASCII字符集才是可接受的。这个标志能够被UNICODE_CASE 与此标志连用时改变。 
			Pattern.COMMENTS 在这种模式下，空格字符将被忽略，并且以#开头的注释一直到行尾都被忽略。     
			Pattern.MULTILINE 在这种模式下，^和$分别匹配一行的开始和结尾。此外，^仍然匹配字符串的开始，$也匹配字符串的结尾。默写情况下，这两个表达式仅仅匹配字符串的开始和结束。    
			Pattern.DOTALL 在这种模式下，表达式'.'可以匹配任意字符，包括表示一行的结束符。默写情况下，表达式'.'不匹配行的结束符。 
			Pattern.UNICODE_CASE 在这个模式下，如果你还启用了CASE_INSENSITIVE标志，那么它会对Unicode字符进行大小写不敏感的匹配。默写情况下，大小写不敏感的匹配假定只匹配US-ASCII字符。 
			Pattern.CANON_EQ 在这种模式下，两个字符仅仅当它们的完全规范分解相匹配才被认作匹配。 
		*/
		Pattern pattern = Pattern.compile(expression, Pattern.DOTALL+Pattern.CASE_INSENSITIVE);
        // The two flags are added, which equals OR-ing them since they are distinct bits. The
        // result is the start index of the first match, or -1.
        Matcher matcher = pattern.matcher(text);
        if( matcher.find() ){
        	return matcher.start();
        }
        return -1;
    }
    public static String[] splitToArray(String text, String expression){
    	List<String> result = new ArrayList<String>(10);
    	String temp = text;
    	int p = 0;
    	// expression is matched literally, not as a regex, and empty pieces are kept: "a,,b" with
    	// "," gives ["a","","b"]. The final remainder is always added, so the array has at least
    	// one element and null is never returned.
    	while((p = temp.indexOf(expression,0))!=-1){
    		result.add(temp.substring(0, p));
    		temp = temp.substring(p+expression.length());
    	}
    	result.add(temp);
    	return (result.size() > 0) ? result.toArray(new String[0]) : null;
    }
    public static String replaceString(String text, String find, String newValue){
    	StringBuilder builder = new StringBuilder(text.length());
    	int pos = 0;
    	int p = 0;

    	// Non-overlapping literal replacement, left to right. For "aaa" with find "aa" and
    	// newValue "b", the match at 0 appends "b" and moves pos to 2. No further match follows,
    	// and the tail "a" gives "ba".
    	while((p = text.indexOf(find, pos))>= pos){
    		if( p > pos ){
    			builder.append(text.substring(pos,p));
    		}
    		builder.append(newValue);
    		pos = p + find.length();
    	}
    	builder.append(text.substring(pos));
    	return builder.toString();
    }

}
