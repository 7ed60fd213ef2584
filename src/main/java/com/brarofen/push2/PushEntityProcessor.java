package com.brarofen.push2;

/**
 * Implementations return false for messages they do not consume.
 */
public interface PushEntityProcessor {
    /**
     * Consume remote push data
     *
     * @param data Push message
     * @return True if the message was consumed
     */
    boolean consumeMessage(String data);
}
