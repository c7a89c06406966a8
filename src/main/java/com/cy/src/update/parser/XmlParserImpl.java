/*
 * Runs the shared request-then-parse sequence for the parsers: setUrl stores the address and
 * starts a new thread, whose run fetches the text, feeds it to a reused pull parser and calls the
 * subclass's parserXml, or calls onRequestFail when no response text came back.
 */
package com.cy.src.update.parser;

import android.util.Log;

import com.cy.src.update.net.HttpConnect;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlParserImpl implements XmlParser, Runnable {

    private String mUrl;
    private XmlPullParser mPullParser;

    @Override
    public void setUrl(String url) {
        mUrl = url;
        new Thread(this).start();
    }

    protected abstract void onRequestFail();

    @Override
    public void run() {
        Log.w("parser", "mUrl " + mUrl);
        String result = new HttpConnect(mUrl).connection();
        Log.w("parser", "result " + result);
        if (result != null) {
            try {
                ByteArrayInputStream inStream = new ByteArrayInputStream(result.getBytes());
                if (mPullParser == null) {
                    mPullParser = XmlPullParserFactory.newInstance().newPullParser();
                }
                // The input is declared as UTF-8. Exceptions thrown while setting up the parser
                // are only printed here and do not call onRequestFail.
                mPullParser.setInput(inStream, "UTF-8");
                inStream.close();
                parserXml(mPullParser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            onRequestFail();
        }
    }
}
