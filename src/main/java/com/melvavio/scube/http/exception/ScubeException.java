/*
 * Deprecated checked exception that folds an error code into the message text rather than a field.
 * toMsg turns code "E1" and msg "bad" into "[E1] bad", a null msg into "[E1]", and a null code
 * into msg alone. getCode parses the code back out of getMessage, so the bracket format is what
 * ties a code to an exception.
 */
package com.melvavio.scube.http.exception;

@Deprecated
public class ScubeException extends Exception {

	public ScubeException(String code) {
		super(toMsg(code, null));
	}
	
	public ScubeException(String code, Object[] args) {
		super(toMsg(code, null));
	}
	
	public ScubeException(String code, Throwable error) {
		super(toMsg(code, null), error);
	}
	
	public ScubeException(String code, Object[] args, Throwable error) {
		super(toMsg(code, null), error);
	}
	
    public ScubeException(String code,String msg) {
        super(toMsg(code,msg));
    }
    
    public ScubeException(String code, Object[] args, String msg) {
		super(toMsg(code, msg));
	}
	
    public ScubeException(String code,String msg,Throwable error) {
        super(toMsg(code, msg), error);
    }
    
    public ScubeException(String code, Object[] args, String msg , Throwable error) {
		super(toMsg(code, msg), error);
	}
	
	public String getCode() {
		if(getMessage() == null || !getMessage().startsWith("[")){
    		return null;
    	}else{
    		// The code is the text between the first '[' and the first ']'. A message that does
    		// not start with '[', as from a null code, has no code.
    		return getMessage().substring(getMessage().indexOf("[") + 1, getMessage().indexOf("]"));
    	}
	}
	
	public static String toMsg(String code,String msg){
		if(code == null){
			return msg;
		}else{
			if(msg == null){
				return "[" + code + "]";
			}else{
				return "[" + code + "] " + msg;
			}
		}
	}
	
	/**
	 * Builds the message "[qwert] 1244526242" and prints the code parsed from it, "qwert".
	 */
	public static void main(String[] args) {
		ScubeException e = new ScubeException("qwert","1244526242");
		System.out.println(e.getCode());
	}
}
