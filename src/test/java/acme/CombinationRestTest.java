/*
 * Calls the generator directly with BODY, through a request and a session built as dynamic
 * proxies, and reads the rows, columns, parameter names and data of the JSON answer it returns.
 */
package acme;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.Test;

import com.zenrano.xcommon.CLocalization;

/**
 * The REST command getCombinationsOfParameterValues (TestRestService.generateCombinations): the
 * parameter values posted as a list give all combinations (algorithm 2) or a pairwise covering
 * array (algorithm 1).
 */
public class CombinationRestTest
{
    /**
     * The boolean parameter lists no values but still counts for two, because all combinations
     * give 3 x 2 x 3 = 18 rows.
     */
    private static final String BODY = "{\"list\":{\"object\":["
        + "{\"typeAttr\":\"string\",\"id\":1,\"name\":\"browser\",\"normalValues\":\"ff;chrome;edge\"},"
        + "{\"typeAttr\":\"boolean\",\"id\":2,\"name\":\"logged\",\"normalValues\":\"\"},"
        + "{\"typeAttr\":\"integer\",\"id\":3,\"name\":\"count\",\"normalValues\":\"1;2;3\"}]}}";

    private static JSONObject combine(String pAlgorithm)
    {
        final ByteArrayInputStream lBody = new ByteArrayInputStream(BODY.getBytes(StandardCharsets.UTF_8));
        // Serves BODY byte by byte and reports itself finished once no bytes are left.
        final ServletInputStream lStream = new ServletInputStream()
        {
            public int read() { return lBody.read(); }
            public boolean isFinished() { return lBody.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener pListener) {}
        };
        // Only getInputStream is answered; every other request method returns null.
        HttpServletRequest lRequest = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (pProxy, pMethod, pArgs) -> pMethod.getName().equals("getInputStream") ? lStream : null);
        final CLocalization lLocalization = new CLocalization("XSTUDIO", "en", "US");
        // Only the "localization" attribute is answered; any other attribute reads as null.
        HttpSession lSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] {HttpSession.class},
            (pProxy, pMethod, pArgs) -> pMethod.getName().equals("getAttribute") && "localization".equals(pArgs[0]) ? lLocalization : null);
        return new JSONObject(TestRestService.generateCombinations(lSession, lRequest, pAlgorithm));
    }

    @Test
    public void allCombinationsGiveOneRowPerValueTuple()
    {
        JSONObject lResult = combine("2");
        // The counts come back as strings, not numbers.
        assertEquals("18", lResult.getString("rows"));
        assertEquals("3", lResult.getString("columns"));
        assertEquals("logged", lResult.getJSONArray("parameter").getJSONObject(1).getString("name"));
        assertEquals(18, lResult.getJSONArray("data").length());
    }

    @Test
    public void pairwiseCoversEveryPairWithFewerRows()
    {
        JSONObject lResult = combine("1");
        // Fewer than 18 rows shows that pairwise leaves out some of the full combinations.
        int lRows = Integer.parseInt(lResult.getString("rows"));
        // browser x count alone needs 9 rows
        assertTrue("" + lRows, lRows >= 9 && lRows < 18);
        java.util.HashSet lPairs = new java.util.HashSet();
        for (int i = 0; i < lRows; i++)
        {
            org.json.JSONArray lRow = lResult.getJSONArray("data").getJSONArray(i);
            // Columns 0 and 2 hold browser and count; all 3 x 3 = 9 of their pairs must appear.
            lPairs.add(lRow.getString(0) + "/" + lRow.getString(2));
        }
        assertEquals(9, lPairs.size());
    }

    @Test
    public void unknownAlgorithmGivesAFailureAnswer()
    {
        // Only "1" and "2" name an algorithm, so "3" gets a failure result.
        JSONObject lResult = combine("3");
        assertEquals("failure", lResult.getString("result"));
    }
}
