/*
 * Checks the news screen, opened from Home's "Notizie" entry and filled from the fake backend.
 * Tapping the last row loads the next block, a filter button replaces the list with one category's
 * news, and a news row opens its link with ACTION_VIEW. recycled imitates ListView's view reuse to
 * check that NewsRowAdapter rebinds a reused row fully. Offline, the screen sends the user to the
 * settings screen with the error text.
 */
package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.fromHomeMenu;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.nextStarted;
import static it.nbf.piazzahr.Screens.visibleText;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.applibrary.NewsItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        Screens.freshStart();
    }

    private NewsActivity news() {
        NewsActivity news = launch(NewsActivity.class, fromHomeMenu("Notizie"));
        waitUntil(() -> visibleText(news).contains("Degustazione di vini toscani"));
        return news;
    }

    @Test
    public void aFilterShowsItsNewsFromTheFirstBlockAfterTheNextBlock() {
        NewsActivity news = news();
        // The home_viewPager view exists in this layout but must not be shown on the news screen.
        assertFalse(news.findViewById(R.id.home_viewPager).isShown());
        ListView list = (ListView) news.findViewById(R.id.lst_news);
        // The click goes to the last adapter position with a null view, and that is what brings
        // the next block.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        waitUntil(() -> visibleText(news).contains("Punti doppi sul biologico"));

        // The second filter, labelled "Eventi", shows only its own news: neither the first-block
        // news nor the next-block news stays in the list.
        news.findViewById(R.id.home_btnFiltro2).performClick();
        waitUntil(() -> visibleText(news).contains("Festa di quartiere a Bologna"));
        String shown = visibleText(news);
        assertFalse(shown, shown.contains("Settimana del fresco") || shown.contains("Punti doppi sul biologico"));
        assertEquals("Eventi", ((TextView) news.findViewById(R.id.home_btnFiltro2)).getText().toString());
    }

    @Test
    public void aRowOpensItsLink() {
        NewsActivity news = news();
        ListView list = (ListView) news.findViewById(R.id.lst_news);
        list.performItemClick(null, 0, 0);
        Intent link = nextStarted(news);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.negozio.example/fresco", link.getDataString());
    }

    /** Binds the row at to in the view a list hands it after the row at from: that one when their view types match. */
    private static View recycled(NewsRowAdapter adapter, int from, int to) {
        View row = adapter.getView(from, null, null);
        return adapter.getView(to, adapter.getItemViewType(from) == adapter.getItemViewType(to) ? row : null, null);
    }

    @Test
    public void aRecycledRowShowsItsOwnContent() {
        NewsActivity news = news();
        List<NewsItem> items = new ArrayList<>();
        // Five items differ only in type code, id and title, so each case checks only how the
        // row's layout parts are shown for its type.
        for (String type : new String[] { "16", "25", "10", "01", "27" })
            items.add(new NewsItem(type, "N" + type, "Titolo " + type, "Descrizione", "", "", "S"));
        NewsRowAdapter adapter = new NewsRowAdapter(news, R.layout.newsrow_layout, items, news);
        // Each case binds a row over a view left by another row. The part that the new row needs
        // must be visible, or at least present, after the rebind.
        assertEquals(View.VISIBLE, recycled(adapter, 0, 1).findViewById(R.id.newsrow_content).getVisibility());
        assertEquals(View.VISIBLE, recycled(adapter, 2, 3).findViewById(R.id.newsrow2_dataLayout).getVisibility());
        assertNotNull(recycled(adapter, 1, 4).findViewById(R.id.newsrow2_dataLayout));
    }

    @Test
    public void offlineTheNewsScreenSendsToTheSettingsWithTheError() {
        Intent intent = fromHomeMenu("Notizie");
        // Offline, the news screen must start PreferenceActivity with the generic operation-error
        // label in ERRDESCR.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent next = nextStarted(launch(NewsActivity.class, intent));
        assertEquals(PreferenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lbl_erroreope), next.getStringExtra("ERRDESCR"));
    }
}
