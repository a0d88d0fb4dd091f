/*
 * Tests how the reply parsers read a host XML reply: a host-level error against an application
 * status, paging of a news block with a trailing load-more row, empty lists when the list element
 * is absent, storing a card flag in shared preferences, and XmlHelper's handling of a missing tag
 * and malformed input. Each test builds its reply with reply(), which puts a host status and raw
 * ApplicationData markup into the same envelope.
 */
package it.nbf.applibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();

    /**
     * appData is inserted verbatim, so callers pass well-formed fragments; HD_descr is always the
     * same text, which the host-error case expects at the start of its message.
     */
    static Document reply(String hostState, String appData) {
        String xml = "<HostAppReply><HostData><HD_stato>" + hostState + "</HD_stato><HD_descr>Servizio non disponibile</HD_descr></HostData>"
                + "<ApplicationData>" + appData + "</ApplicationData></HostAppReply>";
        return new XmlHelper().parseDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void hostErrorCarriesTheCodeAndApplicationErrorItsMessage() {
        NewsParser hostError = new NewsParser(reply("-12", ""), activity, new ArrayList<NewsItem>());
        // Host state -12 shows up as code 0012: the sign is dropped and the number padded to four
        // digits after the host description.
        assertEquals("Servizio non disponibile\n (Codice errore: 0012)", hostError.getErrorMessage());

        NewsParser appError = new NewsParser(reply("0", "<AD_stato>3</AD_stato><AD_descr>Nessuna notizia</AD_descr>"), activity, new ArrayList<NewsItem>());
        // With HD_stato 0 there is no error message; application status 3 shows only through
        // getDescription.
        assertEquals("", appError.getErrorMessage());
        assertEquals("Nessuna notizia", appError.getDescription());
    }

    @Test
    public void aBlockShortOfTheTotalEndsWithTheLoadMoreRow() {
        String rows = "<AD_ArrayOf_newslist><AD_news><AD_codice>1</AD_codice><AD_titolo>Uno</AD_titolo></AD_news>"
                + "<AD_news><AD_codice>2</AD_codice><AD_titolo>Due</AD_titolo></AD_news></AD_ArrayOf_newslist>";
        String counters = "<AD_stato>0</AD_stato><AD_numrecordblocco>2</AD_numrecordblocco><AD_numblocchitot>%d</AD_numblocchitot>"
                + "<AD_numblocco>1</AD_numblocco><AD_numrecordtot>%d</AD_numrecordtot>";

        // The counters give 2 blocks and 4 records while this block holds 2 rows, so this is block
        // 1 of 2.
        NewsParser firstOfTwo = new NewsParser(reply("0", String.format(counters, 2, 4) + rows), activity, new ArrayList<NewsItem>());
        List<NewsItem> news = firstOfTwo.getNews();
        // The two news rows plus a load-more row with showDetails N; the next block is 1 + 1 = 2.
        assertEquals(3, news.size());
        assertEquals("Due", news.get(1).getTitle());
        assertEquals("N", news.get(2).getShowDetails());
        assertEquals(Integer.valueOf(2), firstOfTwo.getNextBlock());

        // With 1 block of 2 records this block is the whole list, so no extra row is appended.
        NewsParser whole = new NewsParser(reply("0", String.format(counters, 1, 2) + rows), activity, new ArrayList<NewsItem>());
        assertEquals(2, whole.getNews().size());
    }

    @Test
    public void aReplyWithoutItsListGivesEmptyLists() {
        // The counters are present but no list element is, and each parser must still return an
        // empty list.
        Document empty = reply("0", "<AD_stato>0</AD_stato><AD_numrecordtot>0</AD_numrecordtot><AD_numblocchitot>1</AD_numblocchitot>"
                + "<AD_numblocco>1</AD_numblocco><AD_numrecordblocco>10</AD_numrecordblocco>");
        // BaseActivity2 is used for the PdvResponse and PdvDataParser constructors that take only
        // the document and an activity.
        BaseActivity2 activity2 = Robolectric.buildActivity(BaseActivity2.class).create().get();

        assertEquals(0, new NewsParser(empty, activity, new ArrayList<NewsItem>()).getNews().size());
        assertEquals(0, new MovementParser(empty, activity, new ArrayList<MovementItem>()).getMovements().size());
        assertEquals(0, new CouponListParser(empty, activity, new ArrayList<Coupon>()).getCoupons().size());
        assertEquals(0, new HelpDataParser(empty, activity, new ArrayList<HelpItem>()).getItems().size());
        assertEquals(0, new ListingResponseParser(empty, activity).getSections().size());
        assertEquals(0, new PremioResponse(empty, activity, new ArrayList<PremioItem>()).getItems().size());
        assertEquals(0, new ReferenceResponse(empty, activity, new ArrayList<ReferenceItem>()).getItems().size());
        assertEquals(0, new PdvResponse(empty, activity, new ArrayList<PdvItem>()).getItems().size());
        assertEquals(0, new PdvResponse(empty, activity2).getItems().size());
        assertEquals(0, new PdvDataParser(empty, activity2).getItems().size());
    }

    @Test
    public void aSingleCardReplyStoresItsVirtualFlag() {
        // Constructing the loader is enough: it stores AD_CRD_virtuale as pref_clientevirtuale in
        // the default preferences.
        new HostDataPrefsLoader(reply("0", "<AD_stato>0</AD_stato><AD_CRD_idcard>0400001</AD_CRD_idcard><AD_CRD_virtuale>S</AD_CRD_virtuale>"), activity);
        assertEquals("S", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_clientevirtuale", ""));
    }

    @Test
    public void missingTagReadsEmptyAndBadXmlGivesNoDocument() {
        Document doc = reply("0", "<AD_stato>0</AD_stato>");
        // A tag absent from the element reads as an empty string, not null.
        assertEquals("", new XmlHelper().getValue(doc.getDocumentElement(), "AD_descr"));
        // An unclosed root makes parseDocument return null rather than throw.
        assertEquals(null, new XmlHelper().parseDocument(new ByteArrayInputStream("<HostData>".getBytes())));
    }
}
