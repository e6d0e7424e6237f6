/*
 * Plain holder for one message, with every field kept as a String, including time and unread. id,
 * toId and fromUserName have only setters, so the shown code can write them but cannot read them
 * back through this class.
 */
package com.tordatia.booksmart.pojo;

/**
 * One message of a conversation, or the latest one with a conversation partner.
 */
public class Message {
    private String id;
    private String time;
    private String userId;
    private String userName;
    private String toId;
    private String fromId;
    private String fromUserName;
    /**
     * Kept as received text; nothing here turns it into a boolean or a number.
     */
    private String unread;
    /**
     * The message text; the class applies no length or null rule to it.
     */
    private String body;

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
