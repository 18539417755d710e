/*
 * Checks how SocketMessage parses and builds backtick-separated text: the type taken from the
 * leading part, escaping inside a part, and toString giving back the wire text.
 */
package com.mitatra.socket;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The socket's wire format: parts split on backticks, doubled backticks escape one. */
public class SocketMessageTest {

    @Test
    public void registerMessageSplitsIntoPartsAndKeepsEscapedBackticks() {
        // "tok``en" is one part holding a single backtick, giving parts REG, 42, tok`en and key;
        // toString doubles it again.
        SocketMessage message = new SocketMessage("REG`42`tok``en`key");
        assertEquals(SocketMessage.CHAT_MESSAGE_TYPE_REGISTER, message.getMessageType());
        assertEquals(Arrays.asList("REG", "42", "tok`en", "key"), message.getMessageParts());
        assertEquals("REG`42`tok``en`key", message.toString());
    }

    @Test
    public void prefixDecidesTheTypeAndUnknownIsInvalid() {
        assertEquals(SocketMessage.CHAT_MESSAGE_TYPE_SUCCESS_REGISTER,
                new SocketMessage(SocketMessage.createRegisterSuccessMessage()).getMessageType());
        // Text with no known leading part, such as a comma-separated one, is invalid; empty text
        // is invalid and has no parts.
        assertEquals(SocketMessage.CHAT_MESSAGE_TYPE_INVALID, new SocketMessage("PCB,{}").getMessageType());
        assertEquals(SocketMessage.CHAT_MESSAGE_TYPE_INVALID, new SocketMessage("").getMessageType());
        assertEquals(0, new SocketMessage("").getMessageParts().size());
    }

    @Test
    public void errorMessageEscapesTheText() {
        assertEquals("ERR`bad``input", SocketMessage.createErrorMessage("bad`input"));
        assertEquals(Arrays.asList("ERR", "bad`input"),
                new SocketMessage(SocketMessage.createErrorMessage("bad`input")).getMessageParts());
    }
}
