package com.valrario.bike.service.launcher.countryno;

import com.valrario.bike.transport.http.model.response.launcher.login.Country;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads assets/country.xml into the given list, one Country per element, in file order:
 * <pre>
 * &lt;countries&gt;
 *     &lt;country&gt;&lt;name&gt;中国&lt;/name&gt;&lt;code&gt;+86&lt;/code&gt;&lt;sortKey&gt;Z&lt;/sortKey&gt;&lt;/country&gt;
 * &lt;/countries&gt;
 * </pre>
 * sortKey is the pinyin initial of the name (one of ABCDEFGHJKLMNPRSTWXYZ), and the file is
 * ordered by it, since the list's letter sections follow the file order.
 */
public class MySaxHandler extends DefaultHandler {

    private final ArrayList<Country> mList;
    private Country mCountry;
    private final StringBuilder mText = new StringBuilder();

    public MySaxHandler(ArrayList<Country> list) {
        mList = list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        mText.setLength(0);
        if ("country".equals(name(localName, qName))) {
            mCountry = new Country();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = name(localName, qName);
        String text = mText.toString().trim();
        if (mCountry == null) {
            return;
        }
        if ("name".equals(tag)) {
            mCountry.setCountryName(text);
        } else if ("code".equals(tag)) {
            mCountry.setCountryNo(text);
        } else if ("sortKey".equals(tag)) {
            mCountry.setSortKey(text);
        } else if ("country".equals(tag)) {
            mList.add(mCountry);
            mCountry = null;
        }
    }

    private static String name(String localName, String qName) {
        return localName == null || localName.length() == 0 ? qName : localName;
    }
}
