package backend;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BackendTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
        Backend.reset();
    }

    private static Document post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://hostapp.example:9443/hostapp.op").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(c.getInputStream());
    }

    private static String value(Document d, String tag) {
        return d.getElementsByTagName(tag).item(0).getTextContent();
    }

    @Test
    public void loginGivesConfigurationAndMenu() throws Exception {
        Document d = post("ope=LOGIN&user=mario.rossi&pwd=Mario2024&dispid=1&displingua=italiano (Italia)&denv=ANDROID|x_15_35|1&lingua=IT");
        assertEquals("0", value(d, "HD_stato"));
        assertEquals("0", value(d, "AD_stato"));
        assertEquals("mario.rossi", value(d, "AD_UTE_login"));
        assertEquals("N", value(d, "AD_UTE_cambiapwd"));
        assertEquals("1", value(d, "AD_CRD_num"));
        assertEquals("2900000000017", value(d, "AD_CRD_idcard"));
        Element first = (Element) d.getElementsByTagName("AD_ArrayOf_menulist").item(0).getFirstChild();
        assertEquals("HOME", first.getElementsByTagName("AD_codice").item(0).getTextContent());

        Document refused = post("ope=LOGIN&user=mario.rossi&pwd=sbagliata");
        assertEquals("1", value(refused, "AD_stato"));
        assertEquals("Login o password errati", value(refused, "AD_descr"));
    }

    @Test
    public void newsListIsPagedAndFiltered() throws Exception {
        Document d = post("ope=NEWSLIST&user=mario.rossi&pwd=Mario2024&nbloc=2");
        assertEquals("8", value(d, "AD_numrecordtot"));
        assertEquals("3", value(d, "AD_numblocchitot"));
        assertEquals("2", value(d, "AD_numblocco"));
        assertEquals("3", value(d, "AD_numrecordblocco"));
        assertEquals("N004", ((Element) d.getElementsByTagName("AD_news").item(0)).getElementsByTagName("AD_codice").item(0).getTextContent());

        Document events = post("ope=NEWSLIST&user=mario.rossi&pwd=Mario2024&nbloc=1&v01=EVE");
        assertEquals("3", value(events, "AD_numrecordtot"));
    }
}
