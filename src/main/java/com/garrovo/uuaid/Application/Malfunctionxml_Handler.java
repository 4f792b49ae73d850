/*
 * SAX handler that adds to the supplied list each item element whose second attribute equals the
 * code given to the constructor. The text of that item's content, cause and resolvent elements
 * goes into desc, cause and resolvent. i_mark is 1 from a matching item's start until its end.
 * preTAG names the element whose text is arriving, and text accumulates that text.
 */
package com.garrovo.uuaid.Application;

import android.util.Log;

import com.garrovo.uuaid.Model.Malfunction_xml;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Malfunctionxml_Handler extends DefaultHandler {

    private static final String TAG = "Malfunctionxml_Handler";

    // 用于存放匹配到的故障信息列表
    private List<Malfunction_xml> ListMalfunction;

    // 当前的item元素
    private Malfunction_xml malfunction;

    private String preTAG;
    private String text = "";
    String codeid;
    int i_mark;

    /**
     * With this constructor, codeid and the list stay null; equals(null) is always false, so no
     * item is ever added.
     */
    public Malfunctionxml_Handler() {
        super();
    }

    public Malfunctionxml_Handler(List<Malfunction_xml> listMalfunction, String codeID) {
        ListMalfunction = listMalfunction;
        codeid = codeID;
        i_mark = 0;
    }

    /**
     * 解析文档开始时回调
     */
    @Override
    public void startDocument() throws SAXException {
        Log.i(TAG, "------>文档开始");
        super.startDocument();
    }

    /**
     * 开始解析元素时回调
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // localName代表不带前缀的元素名称,如<urlset:url>,localName="url"

        preTAG = localName;

        // localName is filled only when the SAX parser is namespace aware.
        if ("item".equals(localName)) {
            malfunction = new Malfunction_xml();

            // Every item needs at least two attributes; otherwise getValue(1) returns null and
            // this call throws NullPointerException.
            if (attributes.getValue(1).equals(codeid)) {
                malfunction.setCode(attributes.getValue(1));
                i_mark = 1;
            }

            for (int i = 0; i < attributes.getLength(); i++) {
            }
        }

        super.startElement(uri, localName, qName, attributes);
    }

    /**
     * 解析文档结束时回调
     */
    @Override
    public void endDocument() throws SAXException {
        Log.i(TAG, "------>文档结束");
        super.endDocument();
    }

    /**
     * 己解析完元素时回调
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Clearing preTAG and text here stops whitespace after a closing tag from being appended
        // and starts each field's text fresh.
        preTAG = "";
        text = "";
        if ("item".equals(localName)) {
            if (i_mark == 1) {
                ListMalfunction.add(malfunction);
                Log.i(TAG, ListMalfunction.size() + "--------add-------");
                i_mark = 0;
            }
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // characters may deliver one element's text in several chunks, so text is appended and the
        // setter gets the running total, ending with the full text.
        if (i_mark == 1) {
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
