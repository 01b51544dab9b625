/*
 * Parses XML into a DOM Document from a file path or from a string, using the standard
 * DocumentBuilderFactory. None of the methods throw: when the file is missing or parsing fails,
 * the message is printed or logged and null is returned, so callers must check for null.
 */
package cn.prirator.magazinegirl.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLUtil {

	/**
	 * 解析配置文件
	 * 
	 * @param filePath
	 * @return Document
	 */
	public static Document getXmlToDoc(String filePath, String encoding) {
		// An empty encoding falls back to gb2312. A null encoding throws NullPointerException
		// inside the try, which is caught and yields null.
		Document doc = null;
		InputStream is = null;
		try {
			File f = new File(filePath);
			if (f.exists()) {
				is = new FileInputStream(f);
				InputSource iss = new InputSource(is);
				if (encoding.equals("")) {
					iss.setEncoding("gb2312");
				} else {
					iss.setEncoding(encoding);
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dom = factory.newDocumentBuilder();
				// Because the input is a byte stream, the encoding set above tells the parser how
				// to decode the bytes.
				doc = dom.parse(iss);
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			doc = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}

	/**
	 * 解析配置文件
	 * 
	 * @param filePath
	 * @return Document
	 */
	public static Document getXmlFileToDoc(String filePath) {
		// Parses the file directly, so the parser works out the encoding itself; a missing file
		// returns null without logging.
		Document doc = null;
		try {
			File f = new File(filePath);
			if (f.exists()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dom = factory.newDocumentBuilder();
				doc = dom.parse(f);
			}
		} catch (Exception ex) {
			Log.e("yohozine", ex.getMessage());
			doc = null;
		}
		return doc;
	}

	/**
	 * 解析服务器返回配置文件
	 * 
	 * @param xmlString
	 * @return Document
	 */
	public static Document getXmlToDoc(String xmlString) {
		Document doc = null;
		StringReader read = null;
		InputSource source = null;
		try {
			// A null xmlString makes the StringReader constructor throw inside the try, so null is
			// returned.
			read = new StringReader(xmlString);
			source = new InputSource(read);
			source.setEncoding("gb2312");
			// 创建新DocumentBuilderFactory对象
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 通过factory实例对象 创建DocumentBuilder对象
			DocumentBuilder dom = factory.newDocumentBuilder();
			// 返回表示整个文档的document 接口
			doc = dom.parse(source);
		} catch (Exception ex) {
			Log.e("yohozine", ex.getMessage());
			doc = null;
		} finally {
			if (read != null) {
				// StringReader.close declares no checked exception, so it needs no try here.
				read.close();
			}
		}
		return doc;
	}

	public static void main(String[] args) {
	}
}
