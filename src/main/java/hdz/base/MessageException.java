/*
 * Unchecked exception that carries an integer code and an optional attached object set through
 * setDataObject. The code is 500 unless a constructor taking a code, or setCode, supplies one.
 */
package hdz.base;

public class MessageException extends RuntimeException{
	private static final long serialVersionUID = 1L;
	public int TheCode = 500;
	public Object TheObject = null;
	
	public static final int ExceptionCode_Stop           = 101;

	public MessageException(int messageCode,Exception exp){
		super(exp);
		TheCode = messageCode;
		
	}
	public MessageException(int messageCode,String message){
		super(message);
		TheCode = messageCode;
	}
	public MessageException(Exception exp){
		super(exp);
	}
	public MessageException(String message){
		super(message);
	}
	public void setCode(int code){
		TheCode = code;
	}
	public int getCode(){
		return TheCode;
	}
	public void setDataObject(Object value){
		TheObject = value;
	}
   
}
