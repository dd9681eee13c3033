/*
 * SAX handler that turns a server XML reply into a ResultSetsUtils. Text inside rtn's children
 * fills code, totalCount, platformRecordId and message. Each obj element becomes a new instance of
 * the given class, whose fields are filled by reflection from child elements of the same name. The
 * field list is resolved once, on the first obj, from attrStrings or else from all declared
 * fields. selfTagName, fatherTagName, preTag and sBuffer are state shared across callbacks, so one
 * handler serves one parse, and getResultSetsUtils is read after parsing ends.
 */
package com.torreren.netutils;

import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/***
 * 解析xml的处理函数
 */
public class HandXml<T> extends DefaultHandler {
    // 当前类的名称
    private String TAG = this.getClass().getSimpleName();

    private static final String XML_TAG_RTN = "rtn";
    private static final String XML_TAG_OBJ = "obj";
    /**
     * Last container opened, rtn or obj; end tags do not reset it, so it stays set until the other
     * container opens.
     */
    private String fatherTagName = "";
    private String selfTagName = "";
    // 解完的结果集pojo对象
    Class<T> clsObj = null;
    /**
     * The object being filled; replaced at each obj start and added to the result set at its end.
     */
    T pojo = null;
    // 最后返回的结果集对象
    private ResultSetsUtils<T> resultSetsUtils = null;

    // 是否为obj标签
    boolean objTag = false;

    // 需要填充到pojo对象中的属性
    Field[] fields = null;

    /**
     * attrStrings may be null, in which case every declared field of cls is fillable.
     */
    public HandXml(String[] attrStrings, Class<T> cls) {

        resultSetsUtils = new ResultSetsUtils<T>();
        resultSetsUtils.setAttrStrings(attrStrings);
        this.clsObj = cls;

    }

    public ResultSetsUtils<T> getResultSetsUtils() {
        return resultSetsUtils;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Tags are matched by qName. Text goes to the last opened element until any element
        // closes; text after a closing tag is ignored.
        selfTagName = qName;
        if (qName.equals(XML_TAG_RTN)) {
            fatherTagName = XML_TAG_RTN;
        } else if (qName.equals(XML_TAG_OBJ)) {
            try {
                preTag = "";
                // newInstance needs an accessible no-argument constructor; a failure is logged
                // rather than thrown.
                pojo = clsObj.newInstance();
                fatherTagName = XML_TAG_OBJ;

                // Looked up only for the first obj and reused afterwards, so every obj element
                // must map to the same class.
                if (fields == null) {
                    if (resultSetsUtils.getAttrStrings() != null) {
                        fields = this.getFieldsByAttrs();
                    } else {
                        fields = pojo.getClass().getDeclaredFields();
                    }

                }
            } catch (Exception e) {
                DebugLog.printError(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (fatherTagName.equals(XML_TAG_RTN)) {
            String temp = new String(ch, start, length);
            // code and totalCount must be plain integers; other text throws NumberFormatException
            // out of the parse, while an empty platformRecordId is skipped.
            if (selfTagName.equals("code")) {
                resultSetsUtils.setResult(Integer.parseInt(temp));
            } else if (selfTagName.equals("totalCount")) {
                resultSetsUtils.setTotalCount(Integer.parseInt(temp));
            } else if (selfTagName.equals("platformRecordId")) {
                if (temp != null && temp.length() > 0)
                    resultSetsUtils.setPlatformRecordId(Integer.parseInt(temp));
            } else if (selfTagName.equals("message")) {
                // SAX may split one text node over several characters calls; preTag recognises the
                // continuation so chunks are appended, e.g. "Net" then "work" gives message
                // "Network".
                if (!preTag.equals(selfTagName)) {
                    sBuffer = new StringBuffer();
                }
                sBuffer.append(temp);
                preTag = selfTagName;
                resultSetsUtils.setMessage(sBuffer.toString());
            }

        } else if (fatherTagName.equals(XML_TAG_OBJ)) {
            // Only the field whose name equals the child tag is filled, and unknown tags are
            // ignored; the field is set again after each chunk with the text gathered so far.
            for (Field field : fields) {

                if (field.getName().equals(selfTagName)) {

                    String valueString = new String(ch, start, length);
                    // 接受多次字符串
                    if (!preTag.equals(selfTagName)) {
                        sBuffer = new StringBuffer();
                    }
                    sBuffer.append(valueString);
                    preTag = selfTagName;
                    setPojoFiledValue(sBuffer.toString(), field);
                    break;
                }
            }
        }
    }

    private StringBuffer sBuffer = null;
    private String preTag = "";

    /***
     * 为对象属性赋值
     *
     * @param valueString
     * @param field
     */
    private void setPojoFiledValue(String valueString, Field field) {
        try {
            field.setAccessible(true);
            String type = field.getType().getName();
            Object obj = valueString;
            // Chosen by the field's type name: text "42" into an int field stores Integer 42. Any
            // other type receives the raw String, so field.set fails and is logged unless the
            // field accepts a String.
            if ("java.lang.Integer".equals(type) || "int".equals(type)) {
                obj = Integer.parseInt(valueString);
            } else if ("java.lang.Float".equals(type) || "float".equals(type)) {
                obj = Float.parseFloat(valueString);
            } else if ("java.lang.Double".equals(type)
                    || "double".equals(type)) {
                obj = Double.parseDouble(valueString);
            } else if ("java.lang.Boolean".equals(type)
                    || "boolean".equals(type)) {
                // Boolean.parseBoolean yields true only for "true" in any case; any other text
                // gives false.
                obj = Boolean.parseBoolean(valueString);
            } else if ("java.lang.Long".equals(type) || "long".equals(type)) {
                obj = Long.parseLong(valueString);
            }
            field.set(pojo, obj);
        } catch (Exception e) {
            DebugLog.printError(TAG, selfTagName + "对象属性赋值失败。"
                    + e.getMessage());
        }
    }

    // 根据字符串属性返回类的对象属性
    private Field[] getFieldsByAttrs() {
        // Keeps attrStrings order: {"programTypeId", "itemsName"} with both declared gives two
        // fields, while a name the class does not declare itself, including an inherited one, is
        // logged and left out.
        List<Field> temp = new ArrayList<Field>();
        String[] attrsStrings = resultSetsUtils.getAttrStrings();
        for (int i = 0; i < attrsStrings.length; i++) {
            try {
                Field field = pojo.getClass().getDeclaredField(attrsStrings[i]);
                temp.add(field);
            } catch (NoSuchFieldException e) {
                DebugLog.printError(TAG, attrsStrings[i] + ":" + e.getMessage());

            }
        }
        Field[] fields = new Field[temp.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = temp.get(i);
        }

        return fields;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // Resetting preTag makes a repeated element with the same name start a fresh buffer
        // instead of appending to the previous value.
        selfTagName = "";
        preTag = "";
        if (qName.equals(XML_TAG_OBJ)) {
            // Each closing obj adds the current pojo, so the result set keeps document order.
            resultSetsUtils.getResultSet().add(pojo);
        }

        super.endElement(uri, localName, qName);
    }

}
