/*
 * Reads the update fields from only one named section of a larger XML document, so entries for
 * several targets can share one file. Unlike DefaultXmlParser, building it does not start the
 * request: start() or setUrl begins the background fetch, and parserXml then scans until the named
 * element closes and hands the filled DefaultXmlInfo to the listener, or calls onNetworkError on
 * failure.
 */
package com.cy.src.update.parser;

import com.cy.lib.log.MyLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeshXmlParser extends XmlParserImpl {

    private String mUrl, mParentElement;
    private DefaultXmlParser.OnDefaultXmlParserListener mListener;

    public MeshXmlParser(String url, String parentElement, DefaultXmlParser.OnDefaultXmlParserListener l) {
        mUrl = url;
        mParentElement = parentElement;
        mListener = l;
    }

    /**
     * UpdateTask.startRequest(MeshXmlParser) replaces the listener through here before starting
     * the request.
     */
    public void setListener(DefaultXmlParser.OnDefaultXmlParserListener l) {
        mListener = l;
    }

    /**
     * Passes the stored address to setUrl, which starts the background thread.
     */
    public void start() {
        setUrl(mUrl);
    }

    @Override
    protected void onRequestFail() {
        if (mListener != null) {
            mListener.onNetworkError();
        }
    }

    /**
     * Becomes true at the first start tag named like the parent element and stays true; it is
     * reset at the start of each parse.
     */
    private boolean isInParentElement;

    @Override
    public void parserXml(XmlPullParser pullParser) {
        isInParentElement = false;
        boolean done = false;
        int eventType = 0;
        try {
            String tag = null;
            String content = null;
            DefaultXmlInfo xmlInfo = new DefaultXmlInfo();
            while (!done) {
                eventType = pullParser.getEventType();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        tag = pullParser.getName();
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        tag = pullParser.getName();
                        done = true;
                        break;
                    case XmlPullParser.START_TAG:
                        tag = pullParser.getName();
                        // Example with parent android: in
                        // <root><ios><version>1</version></ios><android><version>2</version></android></root>
                        // the ios section is skipped, and version ends up as 2.
                        if (!isInParentElement) {
                            isInParentElement = tag.equals(mParentElement);
                        }

                        MyLog.e("tagName:" + tag + "   " + eventType);
                        if (isInParentElement) {
                            MyLog.e("tagName nextText:" + tag + "   " + eventType);
                            // nextText is called only for known names, so unknown elements inside
                            // the section, even ones with children, are stepped over instead of
                            // throwing.
                            switch (tag) {
                                case DefaultXmlInfo.Column.androidversion:
                                    content = pullParser.nextText();
                                    xmlInfo.setAndroidversion(content);
                                    break;
                                case DefaultXmlInfo.Column.updatedate:
                                    content = pullParser.nextText();
                                    xmlInfo.setUpdatedate(content);
                                    break;
                                case DefaultXmlInfo.Column.version:
                                    content = pullParser.nextText();
                                    xmlInfo.setVersion(content);
                                    break;
                                case DefaultXmlInfo.Column.size:
                                    content = pullParser.nextText();
                                    xmlInfo.setSize(content);
                                    break;
                                case DefaultXmlInfo.Column.androidcontent:
                                    content = pullParser.nextText();
                                    xmlInfo.setAndroidcontent(content);
                                    break;
                                case DefaultXmlInfo.Column.androidurl:
                                    content = pullParser.nextText();
                                    xmlInfo.setAndroidurl(content);
                                    break;
                                case DefaultXmlInfo.Column.isUpdate:
                                    content = pullParser.nextText();
                                    xmlInfo.setIsUpdate(content);
                                    break;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = pullParser.getName();
                        // Reading stops at the parent's closing tag, so the rest of the document
                        // is never parsed. If the parent never appears, the loop runs to
                        // END_DOCUMENT and the listener still gets a DefaultXmlInfo with every
                        // field null.
                        if (tag.equals(mParentElement)) {
                            done = true;
                        }
                        break;
                }
                eventType = pullParser.next();
            }
            // Reached only when no exception occurred; exceptions skip the result and go to
            // onRequestFail instead.
            if (mListener != null) {
                mListener.result(xmlInfo);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            onRequestFail();
        } catch (IOException e) {
            e.printStackTrace();
            onRequestFail();
        }
    }
}
