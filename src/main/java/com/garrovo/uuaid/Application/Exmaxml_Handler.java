/*
 * Parses an XML document with SAX and appends one Exma_xml per exma element to the caller's list,
 * without filtering. The first attribute of exma becomes the code. Text inside the ename, cname,
 * fraction and sysclass children fills the fields of the same name. preTAG tracks the current
 * child, and text gathers its chunks, until the end tag clears both.
 */
package com.garrovo.uuaid.Application;

import android.util.Log;

import com.garrovo.uuaid.Model.Exma_xml;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 该类主要是用于对xml文件进行解析 并将其生成一个Exma_xml实例组
 */
public class Exmaxml_Handler extends DefaultHandler {
	private String preTAG = null;
	private Exma_xml exma;
	private String text = "";
	private List<Exma_xml> ListExma;
	private static final String TAG = "Exmaxml_Handler";

	public Exmaxml_Handler() {
		super();
	}

	/**
	 * Appends to the given list, and getListExma returns that same reference.
	 */
	public Exmaxml_Handler(List<Exma_xml> listExma) {
		super();
		ListExma = listExma;
	}

	@Override
	public void startDocument() throws SAXException {
		Log.i(TAG, "------>文档开始");
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		preTAG = localName;

		if ("exma".equals(localName)) {
			exma = new Exma_xml();
			// Uses the attribute at index 0, the first in document order, as the code.
			exma.setCode(attributes.getValue(0));
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endDocument() throws SAXException {
		Log.i(TAG, "------>文档结束");
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing both fields at every end tag keeps whitespace between children from being added
		// to the field before it.
		preTAG = "";
		text = "";
		if ("exma".equals(localName)) {
			// Adds every exma, whether or not its child fields were found.
			ListExma.add(exma);
			Log.i(TAG, "-------->一个元素解析完成");
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text can arrive in several chunks. text joins them so each setter ends with the full
		// value, and endElement resets text for the next field.
		if ("ename".equals(preTAG)) {
			text += new String(ch, start, length);
			exma.setEname(text);
			Log.i("ename=", exma.getEname());
		} else if ("cname".equals(preTAG)) {
			text += new String(ch, start, length);
			exma.setCname(text);
			Log.i("cname=", exma.getCname());
		} else if ("fraction".equals(preTAG)) {
			text += new String(ch, start, length);
			exma.setFraction(text);
			Log.i("fraction=", exma.getFraction() + "");
		} else if ("sysclass".equals(preTAG)) {
			text += new String(ch, start, length);
			exma.setSysclass(text);
			Log.i("sysclass=", exma.getSysclass() + "");
		}
		super.characters(ch, start, length);

	}

	public List<Exma_xml> getListExma() {
		return ListExma;
	}

	public void setListExma(List<Exma_xml> listExma) {
		ListExma = listExma;
	}

}
