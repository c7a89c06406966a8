/*
 * Fetches a version document, reads each leaf element's text into one DefaultXmlInfo, then reports
 * it to a listener. Creating the object starts the request at once, because the constructor calls
 * setUrl, which runs the download and then parserXml on a new thread; both listener callbacks
 * therefore arrive on that thread.
 */
package com.cy.src.update.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultXmlParser extends XmlParserImpl {

    OnDefaultXmlParserListener mListener;

    /**
     * The listener is assigned before setUrl so it is already in place when the background thread
     * reports.
     */
    public DefaultXmlParser(String url, OnDefaultXmlParserListener l) {
        mListener = l;
        setUrl(url);
    }

    @Override
    public void parserXml(XmlPullParser pullParser) {
        boolean done = false;
        int eventType = 0;
        try {
            String tag = null;
            String content = null;
            DefaultXmlInfo xmlInfo = new DefaultXmlInfo();
            // Each pass handles the current event, then next() moves on; the loop ends only at
            // END_DOCUMENT, so every element in the document is visited.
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
                        // The update element wraps the others; calling nextText on an element that
                        // has child elements throws, so it is passed over.
                        if ("update".equals(tag)) break;
                        // nextText leaves the parser on this element's END_TAG, which the next()
                        // below steps past. Any other tag name also has its text read and then
                        // ignored, so an unknown element with children raises
                        // XmlPullParserException and ends in onRequestFail.
                        content = pullParser.nextText();
                        switch (tag) {
                            case DefaultXmlInfo.Column.androidversion:
                                xmlInfo.setAndroidversion(content);
                                break;
                            case DefaultXmlInfo.Column.updatedate:
                                xmlInfo.setUpdatedate(content);
                                break;
                            case DefaultXmlInfo.Column.version:
                                xmlInfo.setVersion(content);
                                break;
                            case DefaultXmlInfo.Column.size:
                                xmlInfo.setSize(content);
                                break;
                            case DefaultXmlInfo.Column.androidcontent:
                                xmlInfo.setAndroidcontent(content);
                                break;
                            case DefaultXmlInfo.Column.androidurl:
                                xmlInfo.setAndroidurl(content);
                                break;
                            case DefaultXmlInfo.Column.isUpdate:
                                xmlInfo.setIsUpdate(content);
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = pullParser.getName();
                        break;
                }
                pullParser.next();
            }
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

    @Override
    protected void onRequestFail() {
        if (mListener != null) {
            mListener.onNetworkError();
        }
    }

    public interface OnDefaultXmlParserListener {
        public void result(DefaultXmlInfo info);

        public void onNetworkError();
    }


}
