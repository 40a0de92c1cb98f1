/*
 * STAND-IN (small working replacement) for the Smack IQ provider
 * org.jivesoftware.smackx.ping.provider.PingProvider, which smack/smackx 3.2.1 lack: it parses the
 * XEP-0199 ping <iq type='get'><ping xmlns='urn:xmpp:ping'/></iq>, registered by SmackImpl for
 * ("ping", "urn:xmpp:ping"). The IQ it returns writes the same child element back.
 */
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {
	public static final String NAMESPACE = "urn:xmpp:ping";
	public static final String ELEMENT = "ping";

	/** Parses <ping/>; returns with the parser on its end tag. */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
		}
		return new IQ() {
			@Override
			public String getChildElementXML() {
				return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
			}
		};
	}
}
