/*
 * STAND-IN (small working replacement) for the Smack extension
 * org.jivesoftware.smackx.receipts.DeliveryReceiptRequest, which smack/smackx 3.2.1 lack: the
 * XEP-0184 request <request xmlns='urn:xmpp:receipts'/> and its PacketExtensionProvider,
 * registered by SmackImpl for ("request", "urn:xmpp:receipts").
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceiptRequest implements PacketExtension {
	public static final String ELEMENT = "request";

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return DeliveryReceipt.NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT + " xmlns='" + DeliveryReceipt.NAMESPACE + "'/>";
	}

	/** Parses <request/>; returns with the parser on its end tag. */
	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			int depth = parser.getDepth();
			while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			}
			return new DeliveryReceiptRequest();
		}
	}
}
