package com.cy.src.update.parser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implementations fetch the url themselves. parserXml gets a parser whose input is already set.
 */
public interface XmlParser {

    /**
     * 请求网络</br>
     * 请求完成后会调用  parserXml(,) 方法 与 onRequestFail(,) 方法
     *
     * @param url
     */
    public void setUrl(String url);

    /**
     * 当请求网络成功后 调此方法
     *
     * @param pullParser
     */
    public void parserXml(XmlPullParser pullParser);


}
