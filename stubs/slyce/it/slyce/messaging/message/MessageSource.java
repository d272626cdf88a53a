// Stand-in for SlyceMessaging's MessageSource: whose side a chat message is on.
package it.slyce.messaging.message;

public enum MessageSource {
    LOCAL_USER,
    EXTERNAL_USER
}
