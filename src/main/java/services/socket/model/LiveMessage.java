package services.socket.model;

import livescore.model.ListEvent;
import livescore.model.enumerations.MessageType;

/**
 * A socket message: its type and the payload that MessageDeserializer read for that type.
 */
public class LiveMessage {
    private final MessageType messageType;
    private final ListEvent data;

    public LiveMessage(MessageType messageType, ListEvent data) {
        this.messageType = messageType;
        this.data = data;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public ListEvent getData() {
        return data;
    }
}
