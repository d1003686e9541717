/*
 * Serializable holder of one stored chat message with sender, receiver, channel and time strings.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;

public class ChatMessageHistoryBean implements Serializable {

    public String id, senderName, message, receiverName, vChannel, senderReceiverName, dateTime;
}
