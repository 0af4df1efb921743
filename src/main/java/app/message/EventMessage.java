/*
 * Carries an integer code plus an optional object payload or text message through the default
 * EventBus. Each static post method builds a new instance, sets the code and at most one of the
 * two extra fields, and posts it. Fields left unset stay null, so subscribers should branch on the
 * code before reading payload or message.
 */
package app.message;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于 Eventbus 消息传递
 */
public class EventMessage {
    /**
     * Matches the code passed to the post methods. It is the only field every post call sets,
     * which makes it the value subscribers use to tell events apart.
     */
    public int code;
    public Object payload;
    public String message;

    /**
     * 发送消息
     *
     * @param code 消息的标识
     */
    public static void postCode(int code) {
        EventMessage message = new EventMessage();
        message.setCode(code);
        EventBus.getDefault().post(message);
    }

    /**
     * 发送消息
     *
     * @param code 消息的标识
     * @param data 消息所携带的数据
     */
    public static void postPayload(Object data, int code) {
        EventMessage message = new EventMessage();
        message.setCode(code);
        message.setPayload(data);
        EventBus.getDefault().post(message);
    }

    public static void postMessage(String data, int code){
        EventMessage message = new EventMessage();
        message.setCode(code);
        message.setMessage(data);
        EventBus.getDefault().post(message);
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }

    public String getMessage(){
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setMessage(String data){
        this.message = data;
    }
}
