/*
 * Unchecked exception that carries an id, a message and extra info as three strings, readable one
 * by one, as an array in that order, or joined with colons.
 */
package lordano.utils;

public class LordaNoException extends RuntimeException {
	private String id_;
	private String msg_;
	private String info_;

	public LordaNoException(LordaNoException e) {
		this(e.getId(), e.getMsg(), e.getInfo());		
	}
	
	public LordaNoException(String id, String msg, String info) {
		this.id_ = id;
		this.msg_ = msg;
		this.info_ = info;
	}
	
	public String getId() { return id_; }
	public String getMsg() { return msg_; }
	public String getInfo() { return info_; }

	public String[] getMessageDescription() {
		String r[] = {id_, msg_, info_};
		return r;
	}

	public String getFlatMessageDesc() {
		String sep = ":";		
		StringBuilder b = new StringBuilder();
		// A null part is appended as the text "null", so id "E1", msg null and info "x" give
		// "E1:null:x".
		b.append(id_).append(sep).append(msg_).append(sep).append(info_);
		return b.toString();
	}
}
