/*
 * Stand-in for the Easemob chat SDK's MessageBody (the vendor SDK is not available here).
 * The common type of message bodies; only TextMessageBody exists.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
