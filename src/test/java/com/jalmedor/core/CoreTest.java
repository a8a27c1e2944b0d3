/*
 * Robolectric tests of core helpers: how XMLService.parseXML flattens XML into items, how
 * StringUtils.insertComma formats amounts, which keys ExtendedEditText forwards from onKeyPreIme,
 * and how XMLService.getExternalInputStream delivers a page. Each test builds its own objects;
 * only the last one starts a CasinoServer, on ports 8088 and 8089, so those ports must be free.
 */
package com.jalmedor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import casino.CasinoServer;

import com.jalmedor.core.model.XMLItem;
import com.jalmedor.core.services.XMLService;
import com.jalmedor.core.utils.ExtendedEditText;
import com.jalmedor.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Maps items to their names in order so a whole parse result can be compared with one List.of.
     */
    private static List<String> names(List<XMLItem> items) {
        List<String> names = new ArrayList<>();
        for (XMLItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void parseXMLSkipsTheEnvelopeAndKeepsAttributes() {
        // Expected: the PACPORTAL, Process and RespDetails wrappers give no items, leaving
        // RespCode, Category and GameID in document order.
        List<XMLItem> items = new XMLService().parseXML("<PACPORTAL>\n <Process>\n  <RespCode>0</RespCode>\n </Process>\n"
                + " <RespDetails>\n  <Category name=\"SLOTS\">\n   <GameID>101</GameID>\n  </Category>\n </RespDetails>\n</PACPORTAL>");

        assertEquals(List.of("RespCode", "Category", "GameID"), names(items));
        assertEquals("0", items.get(0).getText());
        // Category has no text of its own yet is kept because of the layout, and its attribute
        // arrives as id "name" with value "SLOTS".
        assertEquals("name", items.get(1).getAttribs().get(0).getId());
        assertEquals("SLOTS", items.get(1).getAttribs().get(0).getValue());
        assertEquals("101", items.get(2).getText());
    }

    @Test
    public void parseXMLCountsAnElementOnlyByTheTextAfterItsStartTag() {
        XMLService service = new XMLService();

        // Games and Category are followed directly by another start tag, so only GameID, followed
        // by the text 7, becomes an item.
        assertEquals(List.of("GameID"), names(service.parseXML("<Games><Category name=\"X\"><GameID>7</GameID></Category></Games>")));
        // Message is a leaf but empty, so it is dropped; RespCode, followed by the text 1, is
        // kept.
        assertEquals(List.of("RespCode"), names(service.parseXML("<r><Message></Message><RespCode>1</RespCode></r>")));
        // Input with no tags at all gives an empty list rather than an exception.
        assertTrue(service.parseXML("http://not-xml/link").isEmpty());
    }

    @Test
    public void insertCommaGroupsThousandsWithTwoDecimals() {
        // 1234567.5 gets thousands separators and is padded to two decimals, giving 1,234,567.50;
        // 999 has no group to split and gains .00.
        assertEquals("1,234,567.50", StringUtils.insertComma("1234567.5"));
        assertEquals("999.00", StringUtils.insertComma("999"));
        try {
            StringUtils.insertComma("abc");
            // Reached only if no exception was thrown; an AssertionError is not a
            // NumberFormatException, so it escapes the catch and fails the test.
            throw new AssertionError("parsed abc");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void extendedEditTextHandsOnlyAReleasedBackKeyToTheKeyListener() {
        ExtendedEditText editText = new ExtendedEditText(RuntimeEnvironment.getApplication());
        List<KeyEvent> heard = new ArrayList<>();
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                heard.add(event);
                return false;
            }
        });

        // A back press (ACTION_DOWN) must not reach the listener, and the next line shows a
        // released key other than back is not forwarded either.
        assertFalse(editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        editText.onKeyPreIme(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertTrue(heard.isEmpty());
        // Only a released back key reaches the listener, and the call still returns false here,
        // where the listener itself returns false.
        assertFalse(editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, heard.size());
        assertEquals(KeyEvent.ACTION_UP, heard.get(0).getAction());
    }

    @Test
    public void getExternalInputStreamFetchesAPageOrGivesEmptyText() throws Exception {
        BlockingQueue<String> pages = new ArrayBlockingQueue<>(2);
        CasinoServer server = CasinoServer.start("stubs/casino/casino.data", 8088, 8089);
        try {
            // The page arrives on a callback, not as a return value, so the test waits on the
            // queue for up to 20 seconds.
            new XMLService().getExternalInputStream("http://127.0.0.1:8088/game?gameID=101&user=terminal01", pages::add);
            String page = pages.poll(20, TimeUnit.SECONDS);
            // Passing the page as the message shows the whole body if the check fails.
            assertTrue(page, page.contains("Lucky Sevens") && page.contains("terminal01"));
        } finally {
            server.stop();
        }
        // With the server stopped the fetch fails, and the expected result is one empty string on
        // the callback; a poll that times out returns null and fails the assertion.
        new XMLService().getExternalInputStream("http://127.0.0.1:8088/game", pages::add);
        assertEquals("", pages.poll(20, TimeUnit.SECONDS));
    }
}
