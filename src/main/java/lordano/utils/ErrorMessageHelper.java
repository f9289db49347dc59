/*
 * Collects messages for later display in an array that starts null, grows by one per add, and is
 * handed out and emptied in a single getErrorMessage call.
 */
package lordano.utils;

import org.apache.commons.lang.ArrayUtils;

/**
 * <p>
 * Utility class to store error messages to be presented to user
 * </p>
 */
public class ErrorMessageHelper{
    private String[] messages;

	public ErrorMessageHelper(){}

	public void addErrorMessage(String message){
		// A null array means no messages: hasMessage tests only for null, and clearMessages resets
		// to null rather than to an empty array.
		if(messages == null){
			messages = new String[1];
			messages[0] = message;

		}else{
			messages = (String[])ArrayUtils.add(messages, message);
		}
	}

  public boolean hasMessage(){
		if(messages != null){
			return true;
		}

		return false;
	}

	public void clearMessages(){
		messages = null;
	}

	public String[] getErrorMessage(){
		String[] msgs = null;

		if(messages == null){
			return msgs;
		}

		// A copy is returned and the store cleared, so each message is delivered once and a second
		// call returns null.
		msgs = new String[messages.length];
		System.arraycopy(messages, 0, msgs, 0, messages.length);
		clearMessages();

		return msgs;
	}
}
