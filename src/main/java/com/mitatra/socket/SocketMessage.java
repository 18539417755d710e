/*
 * Parses and builds the backtick-delimited text frames of a chat socket protocol. The constructor
 * splits the raw string into parts, with a doubled backtick standing for a literal one. It then
 * picks a numeric type from the three-letter prefix that starts the string. toString joins the
 * parts back with backticks, re-escaping each part after the first. The static factories build
 * error, server-started, relay and private frames, and createChatMessageFromRelayMessage unwraps a
 * relay frame back into its inner message.
 */
package com.mitatra.socket;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SocketMessage {
  public static final int CHAT_MESSAGE_TYPE_INVALID = 0;
  public static final int CHAT_MESSAGE_TYPE_REGISTER = 1;
  public static final int CHAT_MESSAGE_TYPE_GROUP = 2;
  public static final int CHAT_MESSAGE_TYPE_PRIVATE = 3;
  public static final int CHAT_MESSAGE_TYPE_ERROR = 4;
  public static final int CHAT_MESSAGE_TYPE_SUCCESS_REGISTER = 5;
  public static final int CHAT_MESSAGE_TYPE_RELAY = 6;
  public static final int CHAT_MESSAGE_TYPE_SERVER_STARTED = 7;
  public static final int CHAT_MESSAGE_TYPE_CAME_ONLINE = 8;
  public static final int CHAT_MESSAGE_TYPE_DISCONNECTED = 9;
  public static final int CHAT_MESSAGE_TYPE_HISTORY = 10;
  public static final int CHAT_MESSAGE_TYPE_ONLINE_STATUS = 11;
  public static final int CHAT_MESSAGE_TYPE_RECENT_MESSGAE = 12;
  public static final int CHAT_MESSAGE_TYPE_USER_WISE_HISTORY = 13;

  /**
   * Each prefix is matched with startsWith against the whole raw string, so it must be its first
   * three characters.
   */
  public static final String CHAT_MESSAGE_PREFIX_REGISTER = "REG";
  public static final String CHAT_MESSAGE_PREFIX_GROUP = "GRP";
  public static final String CHAT_MESSAGE_PREFIX_PRIVATE = "PRV";
  public static final String CHAT_MESSAGE_PREFIX_ERROR = "ERR";
  public static final String CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER = "SRE";
  public static final String CHAT_MESSAGE_PREFIX_RELAY = "REL";
  public static final String CHAT_MESSAGE_PREFIX_SERVER_STARTED = "SER";
  public static final String CHAT_MESSAGE_PREFIX_CAME_ONLINE = "CAM";
  public static final String CHAT_MESSAGE_PREFIX_DISCONNECTED = "DIS";
  public static final String CHAT_MESSAGE_PREFIX_HISTORY = "HIR";
  public static final String CHAT_MESSAGE_PREFIX_ONLINE_STATUS = "UOS";
  public static final String CHAT_MESSAGE_PREFIX_RECENT_MESSGAE = "RCM";
  public static final String CHAT_MESSAGE_PREFIX_USER_WISE_HISTORY = "UCH";
  public static final String GPS = "GPS";

  private String message;
  private int messageType = CHAT_MESSAGE_TYPE_INVALID;
  /**
   * Parts in order, the prefix first. getMessageParts returns this same list,
   * appendCurrentTimestamp extends it, and toString reads it, so any change to it changes the
   * serialized form.
   */
  private List<String> messageParts = new ArrayList<>(3);
  /**
   * Set to true only by createChatMessageFromRelayMessage.
   */
  private boolean relayedMessage = false;
  /**
   * -1 means no timestamp has been appended yet; otherwise holds the millisecond value added as
   * the last part.
   */
  private long appendedTimestamp = -1;

  public SocketMessage(String message) {
    this.message = message;
    populateMessageParts();
    determineMessageType();
  }

  /**
   * A backtick followed by another is an escape, so both are skipped and the scan goes on after
   * them. Each single backtick ends a part, and doubled backticks inside that part are then
   * collapsed. Example: GRP`a``b`c gives GRP, a`b and c. Text after the last single delimiter
   * becomes the final part only if it is nonempty, so REG` yields just REG and an empty string
   * yields no parts.
   */
  private void populateMessageParts() {
    int prevIndex = 0;
    int index = 0;
    while ((index = message.indexOf('`', index)) != -1) {
      int nextCharIndex = index + 1;
      boolean validDelimiter = true;
      if (nextCharIndex <= message.length() - 1) {
        char nextChar = message.charAt(nextCharIndex);
        if (nextChar == '`') { // escaped delimiter
          index += 2;
          validDelimiter = false;
        }
      }

      if (validDelimiter) {
        String part = message.substring(prevIndex, index).replaceAll("``", "`");
        messageParts.add(part);
        prevIndex = ++index;
      }
    }
    // The loop only ends with index at -1, so the tail always starts at prevIndex, just past the
    // last single delimiter.
    if (index == -1) {
      index = prevIndex;
    }
    if (index <= message.length() - 1) {
      String part = message.substring(index).replaceAll("``", "`");;
      messageParts.add(part);
    }
  }

  /**
   * Tests the raw message, not the first part, so REGX`... still counts as register. The prefixes
   * are distinct three-letter strings, so the order of the tests does not change the result.
   */
  private void determineMessageType() {
    if (message.startsWith(CHAT_MESSAGE_PREFIX_REGISTER)) {
      messageType = CHAT_MESSAGE_TYPE_REGISTER;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_GROUP)) {
      messageType = CHAT_MESSAGE_TYPE_GROUP;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_PRIVATE)) {
      messageType = CHAT_MESSAGE_TYPE_PRIVATE;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_ERROR)) {
      messageType = CHAT_MESSAGE_TYPE_ERROR;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER)) {
      messageType = CHAT_MESSAGE_TYPE_SUCCESS_REGISTER;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_RELAY)) {
      messageType = CHAT_MESSAGE_TYPE_RELAY;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_SERVER_STARTED)) {
      messageType = CHAT_MESSAGE_TYPE_SERVER_STARTED;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_CAME_ONLINE)) {
      messageType = CHAT_MESSAGE_TYPE_CAME_ONLINE;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_DISCONNECTED)) {
      messageType = CHAT_MESSAGE_TYPE_DISCONNECTED;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_HISTORY)) {
      messageType = CHAT_MESSAGE_TYPE_HISTORY;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_ONLINE_STATUS)) {
      messageType = CHAT_MESSAGE_TYPE_ONLINE_STATUS;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_RECENT_MESSGAE)) {
      messageType = CHAT_MESSAGE_TYPE_RECENT_MESSGAE;
    } else if (message.startsWith(CHAT_MESSAGE_PREFIX_USER_WISE_HISTORY)) {
      messageType = CHAT_MESSAGE_TYPE_USER_WISE_HISTORY;
    } else {
      messageType = CHAT_MESSAGE_TYPE_INVALID;
    }
  }

  public int getMessageType() {
    return messageType;
  }

  public List<String> getMessageParts() {
    return messageParts;
  }

  public boolean isRelayedMessage() {
    return relayedMessage;
  }

  @SuppressLint("UseValueOf")
  public long appendCurrentTimestamp() {
    // Only the first call appends; later calls return the same millisecond value without adding
    // another part.
    if (appendedTimestamp == -1) {
      long currentTimeStamp = new Date().getTime();
      messageParts.add(new Long(currentTimeStamp).toString());
      appendedTimestamp = currentTimeStamp;
    }
    return appendedTimestamp;
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    int i = 0;
    for(String messagePart : messageParts) {
      // A delimiter precedes every part but the first, and only those later parts are escaped; the
      // first is written as it is.
      if (i > 0) {
        buffer.append('`');
      }
      if (i > 0) {
        buffer.append(escapeDelimiter(messagePart));
      } else {
        buffer.append(messagePart);
      }
      i++;
    }
    return buffer.toString();
  }

  private static String escapeDelimiter(String message) {
    return message.replaceAll("`", "``");
  }

  public static SocketMessage createChatMessage(String message) {
    return new SocketMessage(message);
  }

  public static String createErrorMessage(String errorMessage) {
    // Capacity covers the prefix plus one delimiter, and the buffer grows if escaping adds
    // characters. Returns text, not a parsed message: a`b gives ERR`a``b.
    StringBuffer stringBuffer = new StringBuffer(errorMessage.length() + 4);
    stringBuffer.append(CHAT_MESSAGE_PREFIX_ERROR);
    stringBuffer.append('`');
    stringBuffer.append(escapeDelimiter(errorMessage));
    return stringBuffer.toString();
  }

  public static SocketMessage createServerStartedMessage(int serverId) {
    // serverId 42 gives SER`42, which parses into parts SER and 42 with type server started.
    StringBuffer stringBuffer = new StringBuffer(6);
    stringBuffer.append(CHAT_MESSAGE_PREFIX_SERVER_STARTED);
    stringBuffer.append('`');
    stringBuffer.append(serverId);
    SocketMessage message = new SocketMessage(stringBuffer.toString());
    return message;
  }

  public static String createCameOnlineMessage() {
    return null;
  }

  public static SocketMessage createCameOnlineChatMessage() {
    return null;
  }

  public static String createDisconnectedMessage() {
    return null;
  }

  public static SocketMessage createDisconnectedChatMessage() {
    return null;
  }

  public static String createRegisterSuccessMessage() {
	// A bare prefix with no delimiter, which parses into a single part.
	return CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER;
}

  /**
   * Writes the prefix, then the message type as a filler part, then the serialized message.
   */
  public static String createRelayWrapperForPrivateMessage(
      SocketMessage message) {
    // Seven extra characters fit the prefix, two delimiters and a two-digit type. The inner text
    // comes from toString, so it includes any appended timestamp. Example: PRV`u1`c1`u2`hi becomes
    // REL`3`PRV`u1`c1`u2`hi.
    StringBuffer wrapperMessage = new StringBuffer(message.message.length() + 7);
    wrapperMessage.append(CHAT_MESSAGE_PREFIX_RELAY);
    wrapperMessage.append('`');
    wrapperMessage.append(message.getMessageType());
    wrapperMessage.append('`');
    wrapperMessage.append(message.toString());
    return wrapperMessage.toString();
  }

  public static SocketMessage createChatMessageFromRelayMessage(
      SocketMessage relayMessage) {
    StringBuffer buffer = new StringBuffer();
    int i = 0;
    // Skips the relay prefix and type parts, re-escapes each remaining part and adds a delimiter
    // after every part but the last. With parts REL, 3, PRV, u1, c1, u2, hi (size 7), delimiters
    // follow indexes 2 to 5, giving PRV`u1`c1`u2`hi. Two or fewer parts give an empty string,
    // hence no parts and type invalid.
    for(String messagePart : relayMessage.messageParts) {
      if (i <= 1) {
        i++;
        continue;
      }
      buffer.append(escapeDelimiter(messagePart));
      if (i <= relayMessage.messageParts.size() - 2) {
        buffer.append('`');
      }
      i++;
    }
    SocketMessage message = new SocketMessage(buffer.toString());
    message.relayedMessage = true;
    return message;
  }

/**
 * Only the text is escaped; the three ids are inserted as given, so each must hold no backtick to
 * stay a single part.
 */
public static SocketMessage createPrivateMessage(String message,
			String fromUserId, String clientId, String toUserId) {
		
		// Builds five parts: the prefix, the sender, the client id, the recipient and the text.
		String privateMessage = CHAT_MESSAGE_PREFIX_PRIVATE + '`' + fromUserId + '`' + clientId + '`' +toUserId
				+ '`' + escapeDelimiter(message);

		SocketMessage chatMessage = new SocketMessage(privateMessage);

		return chatMessage;
	}

}
