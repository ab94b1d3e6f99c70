/*
 * Turns an XML string into a tree of GNTransformResult nodes with an XmlPull parser.
 * generateTransformResult stores the input in a static field, and rebuildResult creates a fresh
 * root. On the first start tag it names the root after the document element and hands the parser
 * to setResultContent, which recursively builds every nested element, attribute and text beneath
 * it. Parse and I/O errors make the call return null. The input and the root live in static fields
 * shared by all calls, so calls must not overlap.
 */
package gn.voice.service;

import gn.voice.pub.Log;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GNTransformResultBuilder {
	
	private static final String TAG = "ResultXmlPullParser";
	
	private static GNTransformResult resultMap;
	private static String mResult;
	
	public static GNTransformResult generateTransformResult(String result) {
		
		mResult = result;
		
		try {
			rebuildResult();
		} catch (XmlPullParserException e) {
			// Discards the partly built tree, so a failed parse yields null rather than an
			// incomplete root.
			resultMap = null;
			e.printStackTrace();
		} catch (IOException e) {
			resultMap = null;
			e.printStackTrace();
		}
		
		return resultMap;
	}

	
	private static void rebuildResult() throws XmlPullParserException, IOException {

		int eventType;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// With namespace processing on, getName and getAttributeName return local names without
		// prefixes, so lookup keys never include a prefix.
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();

		xpp.setInput(new StringReader(mResult));
		eventType = xpp.getEventType();

		// A new root on every call, so a tree returned earlier is not changed by a later parse.
		resultMap = new GNTransformResult();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				Log.d(TAG + "------------" + eventType + " START_DOCUMENT : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			case XmlPullParser.END_DOCUMENT:
				Log.d(TAG + "------------" + eventType + " END_DOCUMENT : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			case XmlPullParser.START_TAG:
				Log.d(TAG + "------------" + eventType + " START_TAG : " + xpp.getName() + ", " + xpp.getText());
				// The root takes the document element's name; the parser is then moved past that
				// start tag because setResultContent expects the start tag of the node it fills to
				// be consumed already. The loop then goes on from wherever setResultContent left it.
				resultMap.setNodeName(xpp.getName());
				eventType = xpp.next();
				setResultContent(xpp, resultMap);
				eventType = xpp.getEventType();
				break;
			case XmlPullParser.END_TAG:
				Log.d(TAG + "------------" + eventType + " END_TAG : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			case XmlPullParser.TEXT:
				Log.d(TAG + "------------" + eventType + " TEXT : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			case XmlPullParser.CDSECT:
				Log.d(TAG + "------------" + eventType + " CDSECT : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			case XmlPullParser.ENTITY_REF:
				Log.d(TAG + "------------" + eventType + " ENTITY_REF : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			case XmlPullParser.IGNORABLE_WHITESPACE:
				Log.d(TAG + "------------" + eventType + " IGNORABLE_WHITESPACE : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			case XmlPullParser.PROCESSING_INSTRUCTION:
				Log.d(TAG + "------------" + eventType + " PROCESSING_INSTRUCTION : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			case XmlPullParser.COMMENT:
				Log.d(TAG + "------------" + eventType + " COMMENT : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			case XmlPullParser.DOCDECL:
				Log.d(TAG + "------------" + eventType + " DOCDECL : " + xpp.getName() + ", " + xpp.getText());
				eventType = xpp.next();
				break;
			default:
				Log.d(TAG + "------------" + eventType + " invalid event type!");
				eventType = xpp.next();
				break;
				
			}

		}

	}
	
	/** Recursively builds the node tree from the current parser position; attributes become child nodes. */
	private static void setResultContent(XmlPullParser xpp, GNTransformResult resultMap) throws XmlPullParserException, IOException {
		// The parser must sit one event past the start tag of resultMap's element when this is
		// called.
		int eventType = xpp.getEventType();
		
		switch (eventType) {
		case XmlPullParser.START_TAG:

			GNTransformResult newResult = new GNTransformResult();
			
			newResult.setNodeName(xpp.getName());
			
			// Each attribute becomes a childless node named after the attribute, with its value as
			// text, so an attribute type on a result element is read with the path {"result",
			// "type"}.
			for (int i = 0; i < xpp.getAttributeCount(); i++) {
				
				GNTransformResult attrResult = new GNTransformResult();
				
				attrResult.setNodeName(xpp.getAttributeName(i));
				attrResult.setNodeText(xpp.getAttributeValue(i));
				
				newResult.addTagContent(attrResult);
				Log.d(TAG + "------------" + "resultMap : TAG = " + attrResult.getNodeName() + ", TEXT = " + attrResult.getNodeText() + ", CONTENT = " + attrResult.getNodeContent());
			}
			
	        xpp.next();
			
			// This call returns only after consuming the element's end tag, so the next call
			// resumes at whatever follows the element, normally a sibling or the parent's end tag.
			setResultContent(xpp, newResult);
			
			// The child is attached only once its whole content has been built.
			resultMap.addTagContent(newResult);
			
			// Siblings are handled by this further call rather than a loop, so stack depth grows
			// with both nesting and the number of siblings.
			setResultContent(xpp, resultMap);
			
			break;
		case XmlPullParser.TEXT:
			
			// Each text event replaces the earlier one, so for <a>x<b/>y</a> the text of a ends as
			// "y", and whitespace between child elements counts as text too.
			resultMap.setNodeText(xpp.getText());
			
			xpp.next();
			
			setResultContent(xpp, resultMap);
			
			break;

		case XmlPullParser.END_TAG:
			
			Log.d(TAG + "------------" + "resultMap : TAG = " + resultMap.getNodeName() + ", TEXT = " + resultMap.getNodeText() + ", CONTENT = " + resultMap.getNodeContent());

            // Moving past the end tag and returning without recursing closes this element and
            // hands control back to the call that opened it.
            xpp.next();
			
			break;

		// Other events, such as END_DOCUMENT, end the recursion without moving the parser.
		default:
			break;
		}
	}
	
	

}
