/*
 * Checks that the HandXml SAX handler turns an XML reply into a ResultSetsUtils. The rtn element
 * gives the result code, total count and message, and each obj element becomes one pojo of the
 * given class with only the selected fields set from their text. The parse helper feeds UTF-8
 * bytes to a JDK SAX parser with the handler, then reads the result the handler built.
 */
package com.torreren.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandXmlTest {

	/**
	 * A new handler is made for each call, so no rows or header values carry over between parses;
	 * attrs names the pojo fields to fill.
	 */
	private ResultSetsUtils<ProgramType> parse(String xml, String[] attrs) throws Exception {
		HandXml<ProgramType> handler = new HandXml<ProgramType>(attrs, ProgramType.class);
		SAXParserFactory.newInstance().newSAXParser().parse(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler.getResultSetsUtils();
	}

	@Test
	public void fillsHeaderAndOnePojoPerObjWithTypedSelectedFields() throws Exception {
		// noSuchField names no field of ProgramType, and the test expects it to be passed over
		// without failing the parse; the programTypeId text is stored as a number (12, 13).
		ResultSetsUtils<ProgramType> result = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
				+ "<rtn><code>100</code><totalCount>7</totalCount><message>成功</message></rtn>"
				+ "<obj><programTypeId>12</programTypeId><itemsName>新闻&amp;资讯</itemsName><flagImg>a.png</flagImg></obj>"
				+ "<obj><programTypeId>13</programTypeId><itemsName>体育</itemsName></obj></root>",
				new String[] { "programTypeId", "itemsName", "noSuchField" });

		assertEquals(100, result.getResult());
		assertEquals(7, result.getTotalCount());
		assertEquals("成功", result.getMessage());
		assertEquals(2, result.getResultSet().size());
		assertEquals(12, result.getResultSet().get(0).getProgramTypeId());
		// The &amp; entity comes back decoded, so the handler has to keep the text before and
		// after it as one value.
		assertEquals("新闻&资讯", result.getResultSet().get(0).getItemsName());
		// flagImg is not among the selected fields, so it stays unset
		assertNull(result.getResultSet().get(0).getFlagImg());
		assertEquals(13, result.getResultSet().get(1).getProgramTypeId());
		assertEquals("体育", result.getResultSet().get(1).getItemsName());
	}

	@Test
	public void failureReplyHasNoRows() throws Exception {
		// A null field list and no obj elements: the header is still read, and the row list is
		// empty rather than null.
		ResultSetsUtils<ProgramType> result = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
				+ "<rtn><code>200</code><totalCount>0</totalCount><message>密码错误</message></rtn></root>", null);
		assertEquals(200, result.getResult());
		assertEquals("密码错误", result.getMessage());
		assertEquals(0, result.getResultSet().size());

		// An indented reply, and a message that the parser reads in pieces around an entity
		result = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n  <rtn>\n    <code>200</code>\n"
				+ "    <message>账号&amp;密码不符</message>\n  </rtn>\n</root>", null);
		// Whitespace between the indented tags must not leak into the code, which still parses as
		// 200.
		assertEquals(200, result.getResult());
		assertEquals("账号&密码不符", result.getMessage());
	}
}
