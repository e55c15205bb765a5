/*
 * Holds one chat or SMS message read from the server: timestamp, type, text, sender uid and
 * number, session id and an extra string. All seven fields are set only by the full constructor;
 * the no-argument one leaves every field null.
 */
package app.calls;

public class ChatMessage {
    private String timestamp;
    private String type;
    private String text;
    private String fromUid;
    private String fromNum;
    private String sessionId;
    private String extra;

    public ChatMessage(){
    }

    public String getFromUid(){ return fromUid; }
    public String getSessionId() { return sessionId; }
    public String getText() { return text; }
    public String getTimestamp() { return timestamp; }

    public ChatMessage(String timestamp, String type, String text, String fromUid, String fromNum, String sessionId, String extra) {
        this.timestamp = timestamp;
        this.type = type;
        this.text = text;
        this.fromUid = fromUid;
        this.fromNum = fromNum;
        this.sessionId = sessionId;
        this.extra = extra;
    }
}
