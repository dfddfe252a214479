package space.welnetor.gmitohtml;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertTest {
    static String convert(String page) {
        return new String(Gmitohtml.convert(page.getBytes(UTF_8), "gemini://host:1966/dir/index.gmi"), UTF_8);
    }

    /**
     * The relative link sub/p.gmi?q resolves under /dir/ and is routed through /gemini/host:1966/.
     * A link with no label shows its URL. The http link stays direct. Lines inside the ``` block
     * are escaped but not parsed, so "# <kept>" is not a heading.
     */
    @Test public void convertsEachLineType() {
        assertEquals("<h1>A &lt;b&gt;</h1>\n<h2>C</h2>\n<h3>D</h3>\n"
                + "<p><a href=\"/gemini/host:1966/dir/sub/p.gmi?q\">Next &amp; more</a></p>\n"
                + "<p><a href=\"http://example.org/\">http://example.org/</a></p>\n"
                + "<ul>\n<li>e</li>\n<li>f</li>\n</ul>\n<p>text</p>\n<br>\n<blockquote>q</blockquote>\n"
                + "<pre># &lt;kept&gt;\n</pre>\n",
                convert("# A <b>\n## C\n### D\n=> sub/p.gmi?q Next & more\n=>  http://example.org/\n"
                + "* e\n* f\ntext\n\n> q\n```\n# <kept>\n```\n"));
    }

    @Test public void convertImagesTurnsImageLinksIntoImg() {
        AppConfig config = new AppConfig();
        config.setConvertImages(true);
        Gmitohtml.setConfig(config);
        assertEquals("<p><img src=\"/gemini/host:1966/pic.PNG\" alt=\"Cat\"></p>\n", convert("=> /pic.PNG Cat"));
        Gmitohtml.getConfig().setConvertImages(false);
        assertEquals("<p><a href=\"/gemini/host:1966/pic.PNG\">Cat</a></p>\n", convert("=> /pic.PNG Cat"));
    }
}
