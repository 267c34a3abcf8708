/*
 * Keeps the logging call shape but does nothing: the constructor and every method have empty
 * bodies, so no output is produced.
 */
package hdz.base;

public class LogWriter {
	public LogWriter(String path){}
	public void setPrintFlag(boolean isPrint){}
	public void setWriteFlag(int value){}
	
	public void info(String mothedTag,Object value){
		
	}
	public void debug(String mothedTag,String text){
		
	}
	public void trace(String mothedTag,String text){
		
	}	
	public void warn(String mothedTag,String text){
		
	}
	public void error(String mothedTag,String text){
		
	}
}
