/*
 * Offers three separate helpers. getService posts form fields with AsyncHttpClient and leaves the
 * reply to the caller's handler. getExternalInputStream stores a link and listener in fields that
 * a background AsyncTask reads; the task fetches that URL and passes the body text to the listener
 * on the background thread. parseXML flattens an XML string into XMLItem entries of tag name,
 * attributes and text.
 */
package com.jalmedor.core.services;

import android.os.AsyncTask;
import android.util.Xml;

import com.jalmedor.core.model.XMLAttrib;
import com.jalmedor.core.model.XMLItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLService {
    public static final String TAG = "XMLService";
    private Listener mListener;
    String linkString;

    public void getService(String elementNames[], String elementValues[], String url, TextHttpResponseHandler replyHandler) {
        RequestParams args = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        // Pairs are matched by index and the loop is bounded by elementValues, so elementNames
        // must be at least as long; a shorter names array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < elementValues.length; i++)
            args.put(elementNames[i], elementValues[i]);
        client.post(url, args, replyHandler);

    }

    public void getExternalInputStream(String link, Listener listener) {
        linkString = link;
        mListener = listener;

        new RunExternalInputAsync().execute();
    }

    public ArrayList<XMLItem> parseXML(String xml) {
        ArrayList<XMLItem> parsedXMLArray = new ArrayList<XMLItem>();
        System.err.println(xml);

        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(xml));
            // One item is reused across tags: each start tag overwrites its name and attributes,
            // and the item is stored only when text follows. Example:
            // "<PACPORTAL><Balance>50</Balance></PACPORTAL>" yields one item named Balance with
            // text "50" and a single empty attribute.
            XMLItem item = new XMLItem();
            int eventType = xmlPullParser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    item.setName(xmlPullParser.getName());
                    int countAttribs = xmlPullParser.getAttributeCount();
                    ArrayList<XMLAttrib> attribsList = new ArrayList<XMLAttrib>();
                    if (countAttribs > 0) {
                        for (int i = 0; i < countAttribs; i++) {
                            XMLAttrib attrib = new XMLAttrib();
                            attrib.setId(xmlPullParser.getAttributeName(i));
                            attrib.setValue(xmlPullParser.getAttributeValue(i));
                            attribsList.add(attrib);
                        }
                        item.setAttribs(attribsList);
                    } else {
                        // A tag without attributes gets one placeholder with empty id and value,
                        // so a stored item never has an empty attribute list.
                        XMLAttrib attrib = new XMLAttrib();
                        attrib.setId("");
                        attrib.setValue("");
                        attribsList.add(attrib);
                        item.setAttribs(attribsList);
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    String text = xmlPullParser.getText();
                    // Text following PACPORTAL, Process or RespDetails, or an unnamed item, is
                    // discarded. The check is only against "", so whitespace between tags counts
                    // as text for other tags.
                    if (!item.getName().equals("") && !item.getName().equals("PACPORTAL") && !item.getName().equals("Process") && !item.getName().equals("RespDetails") && !text.equals("")) {
                        item.setText(text);
                        parsedXMLArray.add(item);
                        item = new XMLItem();
                    } else item.setText("");
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        return parsedXMLArray;
    }

    public interface Listener {
         void onMessage(String message);
    }

    private class RunExternalInputAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection con;
            InputStream is;
            String response = "";
            try {
                URL url = new URL(linkString);
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setRequestProperty("charset", "utf-8");
                // Any status other than 200 leaves the response empty; readLine strips line
                // breaks, so lines are joined with no separator.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = con.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                    response = sb.toString();
                }
                con.disconnect();
                mListener.onMessage(response);
            } catch (IOException error) {
                mListener.onMessage(response);
            }
            return null;
        }
    }
}
