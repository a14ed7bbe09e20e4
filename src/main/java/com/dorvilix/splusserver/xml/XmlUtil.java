package com.dorvilix.splusserver.xml;

import com.dorvilix.splusserver.domain.SplusDataResult;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/*
 * Helper-methods to marshall/unmarshall objects from and to xml-strings.
 */
public class XmlUtil {

	public static final String ENCODING_ISO_8859_1_ = "ISO-8859-1";
	public static final String ENCODING_UTF_8 = "UTF-8";

	private static final Log log = LogFactory.getLog(XmlUtil.class);
	static private ValidationEventHandler customValidationEventHandler = new CustomValidationEventHandler();
	static private Schema schema;

	static {
		// A missing or unreadable schema is only logged here, never thrown. In that case schema
		// stays null.
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		InputStream schemaStream = XmlUtil.class.getClassLoader().getResourceAsStream("schema1.xsd");
		if (schemaStream == null) {
			log.error("Could not load the file schema1.xsd");
		}
		StreamSource schemaSource = new StreamSource(schemaStream);
		try {
			schema = sf.newSchema(schemaSource);
		} catch (SAXException e) {
			log.error("Could not read schema. ", e);
		}
	}

	/**
	 * Transforms an Object to a XML-String
	 * 
	 * @param toSerialize
	 *            Object to marshall - encoding will be set to UTF-8 and output
	 *            will not be formatted.
	 */
	public static String marshal(Object toSerialize) {
		// Every failure, including a null argument, is rethrown as IllegalStateException.
		try {
			JAXBContext context = JAXBContext.newInstance(toSerialize.getClass());
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, ENCODING_UTF_8);
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);

			if (log.isTraceEnabled()) {
				log.trace("JAXBcontext is " + context.toString());
			}
			StringWriter writer = new StringWriter();
			marshaller.marshal(toSerialize, writer);

			return writer.toString();
		} catch (Throwable e) {
			throw new IllegalStateException("Unable to marshal object to XML", e);
		}

	}

	/**
	 * Not in use: returns the input unchanged if it has no Attrs element,
	 * otherwise a placeholder text.
	 */
	private static String addLengthAttributeToEveryAttrsElement(String serializedRequest) {
		if (!serializedRequest.contains("Attrs")) {
			return serializedRequest;
		}
		return "not in use";
	}

	/**
	 * Transforms an XML-String to Object
	 * 
	 * @param clazz
	 *            Class the Unmarshaller returns
	 * @param xml
	 *            the string which is parsed into the class
	 * @return the instance of the class
	 * @throws IllegalStateException
	 *             if the string cannot be unmarshalled
	 */
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(Class<T> clazz, String xml) {
		try {
			JAXBContext jc = JAXBContext.newInstance(clazz);
			Unmarshaller u = jc.createUnmarshaller();
			// A null schema turns validation off, so parsing still works if schema1.xsd failed to
			// load.
			u.setSchema(schema);
			u.setEventHandler(customValidationEventHandler);
			// external entities and DTDs are not resolved
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			return (T) u.unmarshal(xif.createXMLStreamReader(new StringReader(xml)));
		} catch (Throwable e) {
			log.error(e);
			// The whole input document is put into the exception message.
			throw new IllegalStateException("Unable to unmarshal an object from xml string: " + xml, e);
		}
	}

	public static SplusDataResult unmarshalSplusDataResult(String xml) {
		SplusDataResult sResult = unmarshal(SplusDataResult.class, xml);
		// Text output and error are re-read from the raw XML so that their CDATA content is kept
		// verbatim. If the tag is absent, getCdata returns null and the field becomes null.
		if (sResult.hasTextOutput()) {
			sResult.setTextOutput(getCdata("SplusTextOutput", xml));
		}
		if (sResult.hasError() && StringUtils.isNotEmpty(sResult.getError())) {
			sResult.setError(getCdata("SplusError", xml));
		}
		if (StringUtils.isNotEmpty(sResult.getCode())) {
			// The code value is XML-unescaped, for example "&lt;-" becomes "<-".
			sResult.setCode(StringEscapeUtils.unescapeXml(sResult.getCode()));
		}
		return sResult;
	}

	/**
	 * Retrieves the content of the given tag from a xml-String; if the content
	 * is wrapped in CDATA, the CDATA section's content is returned. Returns
	 * null if the tag is not found.
	 */
	protected static String getCdata(String tag, String xml) {
		String result = null;
		String beginTag = String.format("<%s>", tag);
		String endTag = String.format("</%s>", tag);
		// Only the first opening tag and the first closing tag are used. A tag written with
		// attributes is not matched. A closing tag placed before the opening one makes substring
		// throw.
		int beginIndex = xml.indexOf(beginTag);
		int endIndex = xml.indexOf(endTag);
		String beginCdata, endCdata;
		if (beginIndex > -1 && endIndex > -1) {
			beginIndex = beginIndex + beginTag.length();
			String tagContent = xml.substring(beginIndex, endIndex);
			beginCdata = "<![CDATA[";
			endCdata = "]]>";
			// Only the first CDATA section counts. For "<SplusError><![CDATA[a<b]]></SplusError>"
			// the result is "a<b".
			beginIndex = tagContent.indexOf(beginCdata);
			endIndex = tagContent.indexOf(endCdata);
			if (beginIndex > -1 && endIndex > -1) {
				beginIndex = beginIndex + beginCdata.length();
				result = tagContent.substring(beginIndex, endIndex);
			} else {
				result = tagContent;
			}
		}
		return result;
	}
}
