/*
 * STAND-IN (small working replacement) for the Smack extension org.jivesoftware.smackx.carbons.Carbon,
 * which smack/smackx 3.2.1 lack: the XEP-0280 message-carbons wrapper
 *   <sent|received xmlns='urn:xmpp:carbons:2'><forwarded xmlns='urn:xmpp:forward:0'>...</forwarded></sent|received>
 * and its PacketExtensionProvider, registered by SmackImpl for "sent" and "received" in
 * "urn:xmpp:carbons:2".
 */
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.forward.Forwarded;
import org.xmlpull.v1.XmlPullParser;

public class Carbon implements PacketExtension {
	public static final String NAMESPACE = "urn:xmpp:carbons:2";

	/** sent: a copy of a message this account sent elsewhere; received: a copy of one it got. */
	public enum Direction {
		received, sent
	}

	private final Direction direction;
	private final Forwarded forwarded;

	public Carbon(Direction direction, Forwarded forwarded) {
		this.direction = direction;
		this.forwarded = forwarded;
	}

	@Override
	public String getElementName() {
		return direction.name();
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName()).append(" xmlns='").append(NAMESPACE).append("'>");
		if (forwarded != null) {
			buf.append(forwarded.toXML());
		}
		buf.append("</").append(getElementName()).append(">");
		return buf.toString();
	}

	/** Parses <sent/> or <received/>; returns with the parser on its end tag. */
	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			Direction direction = Direction.valueOf(parser.getName());
			int depth = parser.getDepth();
			Forwarded forwarded = null;
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG && Forwarded.ELEMENT_NAME.equals(parser.getName())) {
					forwarded = (Forwarded) new Forwarded.Provider().parseExtension(parser);
				} else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					break;
				}
			}
			return new Carbon(direction, forwarded);
		}
	}
}
