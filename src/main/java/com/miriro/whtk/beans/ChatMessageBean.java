/*
 * Holds one chat line, marked either as a normal message or as a status line.
 */
package com.miriro.whtk.beans;

public class ChatMessageBean
{
    public String sender,message;
    public boolean isSenderMessage,isStatusMessage;

    public ChatMessageBean()
    {

    }

    /**
     * Regular message: for example ("hi", true, "A") gives isSenderMessage true and
     * isStatusMessage false.
     */
    public ChatMessageBean(String message,boolean isSenderMessage,String sender)
    {
        this.sender=sender;
        this.message = message;
        this.isSenderMessage = isSenderMessage;
        this.isStatusMessage = false;
    }

    /**
     * Status line: the boolean comes first, which sets this overload apart from the one above, and
     * isSenderMessage is always false here.
     */
    public ChatMessageBean(boolean isStatusMessage, String info, String sender)
    {
        this.sender=sender;
        this.message = info;
        this.isSenderMessage = false;
        this.isStatusMessage = isStatusMessage;
    }

}
