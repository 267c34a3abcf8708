/*
 * Plain message record of string fields, filled either from a DataMap row by column name or from
 * an instant-messaging Message; the checked flag starts false and is changed only through its
 * setter.
 */
package cn.drasatia.jiaxiaotong.bean;

import hdz.base.DataMap;
import hdz.base.Function;

import io.rong.imlib.model.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageBean {
	private String id, from_user_id, to_user_id, msg_receive_time,
			msg_send_time, msg_title, msg_content, is_read;
	/**
	 * Starts as the text "null", not a null reference; the DataMap constructor overwrites it,
	 * while the Message constructor leaves it as is.
	 */
	private String msg_uri = "null";

	boolean checked = false;

	public MessageBean() {
	}

	/**
	 * Copies each column under the same name as the field, with no conversion or validation, so
	 * values stay exactly as DataMap.getString returns them.
	 */
	public MessageBean(DataMap row) {
		this.id = row.getString("id");
		this.from_user_id = row.getString("from_user_id");
		this.to_user_id = row.getString("to_user_id");
		this.msg_receive_time = row.getString("msg_receive_time");
		this.msg_send_time = row.getString("msg_send_time");
		this.msg_title = row.getString("msg_title");
		this.msg_content = row.getString("msg_content");
		this.msg_uri = row.getString("msg_uri");
		this.is_read = row.getString("is_read");
	}

	/**
	 * 通过融云消息初始化为服务器存储的消息
	 * 
	 * @param message 融云消息
	 */
	public MessageBean(Message message) {
		// Formats epoch milliseconds in the device's default time zone; for example, a time of 0
		// in UTC gives 1970-01-01 00:00:00.
		String receive_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(message.getReceivedTime()));
		String send_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(message.getSentTime()));
		// Generates a fresh id locally and reuses it as the title; content, uri and read state are
		// not taken from the message, so content and is_read stay null.
		this.id = Function.getTimeGUID();
		this.msg_title = id;
		this.from_user_id = message.getSenderUserId();
		this.to_user_id = message.getTargetId();
		this.msg_receive_time = receive_time;
		this.msg_send_time = send_time;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getFromUserId() {
		return from_user_id;
	}

	public void setFromUserId(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getToUserId() {
		return to_user_id;
	}

	public void setToUserId(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getMsgReceiveTime() {
		return msg_receive_time;
	}

	public void setMsgReceiveTime(String msg_receive_time) {
		this.msg_receive_time = msg_receive_time;
	}

	public String getMsgSendTime() {
		return msg_send_time;
	}

	public void setMsgSendTime(String msg_send_time) {
		this.msg_send_time = msg_send_time;
	}

	public String getMsgUri() {
		return msg_uri;
	}

	public void setMsgUri(String msg_uri) {
		this.msg_uri = msg_uri;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgTitle() {
		return msg_title;
	}

	public void setMsgTitle(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsgContent() {
		return msg_content;
	}

	public void setMsgContent(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getIsRead() {
		return is_read;
	}

	public void setIsRead(String is_read) {
		this.is_read = is_read;
	}
}
