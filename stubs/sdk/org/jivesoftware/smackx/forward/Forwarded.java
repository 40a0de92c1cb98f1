/*
 * STAND-IN (small working replacement) for the Smack extension org.jivesoftware.smackx.forward.Forwarded,
 * which smack/smackx 3.2.1 lack: the XEP-0297 stanza-forwarding element
 *   <forwarded xmlns='urn:xmpp:forward:0'>[<delay xmlns='urn:xmpp:delay' .../>]<message .../></forwarded>
 * and its PacketExtensionProvider, registered by SmackImpl for ("forwarded", "urn:xmpp:forward:0").
 */
package org.jivesoftware.smackx.forward;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a forwarded element into its delay and message and writes them back out as XML. In this
 * stub these parts are used only by toXML and have no getters, unlike Smack's Forwarded, which
 * exposes both the delay information and the forwarded message.
 */
public class Forwarded implements PacketExtension {
	public static final String NAMESPACE = "urn:xmpp:forward:0";
	public static final String ELEMENT_NAME = "forwarded";

	private final DelayInfo delay;
	private final Packet forwardedPacket;

	public Forwarded(DelayInfo delay, Packet forwardedPacket) {
		this.delay = delay;
		this.forwardedPacket = forwardedPacket;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns='").append(NAMESPACE).append("'>");
		if (delay != null) {
			buf.append(delay.toXML());
		}
		if (forwardedPacket != null) {
			buf.append(forwardedPacket.toXML());
		}
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	/** Parses <forwarded/>; returns with the parser on its end tag. */
	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			int depth = parser.getDepth();
			DelayInfo delay = null;
			Packet packet = null;
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if ("delay".equals(parser.getName())) {
						delay = (DelayInfo) new DelayInfoProvider().parseExtension(parser);
					} else if ("message".equals(parser.getName())) {
						packet = PacketParserUtils.parseMessage(parser);
					}
				} else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					break;
				}
			}
			return new Forwarded(delay, packet);
		}
	}
}
