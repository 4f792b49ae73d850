/*
 * Parses an XML document with SAX and adds to the caller's list only those item elements whose
 * second attribute equals codeid. startElement sets i_mark when an item matches. characters then
 * fills desc, cause and resolvent from the content, cause and resolvent children. endElement adds
 * the object and clears the flag. Items that don't match are still built, but they are never
 * filled or added.
 */
package com.garrovo.uuaid.Application;

import android.util.Log;

import com.garrovo.uuaid.Model.Malfunction_xml;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 该类主要是用于对xml文件进行解析 只收集code与codeid相同的item，生成Malfunction_xml实例
 */
public class ExmaMalfunctionxml_Handler extends DefaultHandler {
	/**
	 * Local name of the element opened last. It is cleared at every end tag, so text between
	 * elements maps to no field.
	 */
	private String preTAG = null;
	private Malfunction_xml malfunction;
	private String text = "";
	private List<Malfunction_xml> ListMalfunction;
	private static final String TAG = "ExmaMalfunctionxml_Handler";
	String codeid;
	/**
	 * 1 while inside a matching item, 0 otherwise.
	 */
	int i_mark;
	public ExmaMalfunctionxml_Handler() {
		super();
	}

	/**
	 * Results are appended to the list passed in. getListMalfunction returns that same reference.
	 */
	public ExmaMalfunctionxml_Handler(List<Malfunction_xml> listMalfunction,String codeid) {
		super();
		ListMalfunction = listMalfunction;
		this.codeid=codeid;
		i_mark=0;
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

		if ("item".equals(localName)) {
			malfunction = new Malfunction_xml();
			// Compares the attribute at index 1, the second in document order, so each item needs
			// at least two attributes.
			if(attributes.getValue(1).equals(codeid)){
				malfunction.setCode(attributes.getValue(1));
				i_mark=1;
			}
	

			for (int i = 0; i < attributes.getLength(); i++) {

			}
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
		preTAG = "";
		text = "";
		if ("item".equals(localName)) {
			// The flag is reset here, so the next item has to match on its own.
			if(i_mark==1){
				ListMalfunction.add(malfunction);
				Log.i(TAG, ListMalfunction.size()+"--------add-------");
				i_mark=0;
			}
		
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Skips all text outside a matching item.
		if(i_mark!=1){
			super.characters(ch, start, length);
			return;
		}
		// SAX may split one text node into several calls. text joins the pieces, so the setter
		// ends with the whole text. text is reset at every end tag.
		if ("content".equals(preTAG)) {
			text += new String(ch, start, length);
			malfunction.setDesc(text);
		} else if ("cause".equals(preTAG)) {
			text += new String(ch, start, length);
			malfunction.setCause(text);
		} else if ("resolvent".equals(preTAG)) {
			text += new String(ch, start, length);
			malfunction.setResolvent(text);
		}
		super.characters(ch, start, length);

	}

	public List<Malfunction_xml> getListMalfunction() {
		return ListMalfunction;
	}

	public void setListMalfunction(List<Malfunction_xml> listMalfunction) {
		ListMalfunction = listMalfunction;
	}

}
