/*
 * Stand-in for the netbotz library's object-to-XML coding of request parameters: an object is written as an
 * XML document holding its Java serialization (Base64), which works for any serializable JDK collection
 * (Arrays.asList lists, CopyOnWriteArrayList, key sets made into sets), the model classes and enums.
 */
package com.netbotz.request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Turns objects into XML text and back. */
public final class XmlObjects {

	private XmlObjects() {
	}

	/**
	 * @param object a serializable object, or null
	 * @return the XML text of the object
	 * @throws IOException when the object is not serializable
	 */
	public static String toXml(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		String type = object == null ? "null" : object.getClass().getName();
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><object class=\"" + type + "\" encoding=\"java-serialization\">"
				+ Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</object>";
	}

	/**
	 * @param xml the XML text that {@link #toXml(Object)} made
	 * @return the object it holds
	 * @throws IOException when the text holds no object
	 */
	public static Object fromXml(String xml) throws IOException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			byte[] bytes = Base64.getDecoder().decode(root.getTextContent().trim());
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
				return in.readObject();
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("not an object's XML: " + e.getMessage(), e);
		}
	}
}
