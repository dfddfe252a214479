/*
 * Exposes a natively implemented library as static entry points: page conversion from bytes plus a
 * URL back to bytes, bookmark add and remove, client certificates per URL, an AppConfig getter and
 * setter, two exception values, a request time and a daemon started on a host and port. Loading
 * the class runs Seq.touch and then _init once. The proxy classes call touch() from their own
 * static blocks, so this setup runs before any of their native calls. The embedded stylesheet is
 * plain Java data and needs no native call.
 */
package space.welnetor.gmitohtml;

import go.Seq;

/**
 * Abstract with a private constructor, so it cannot be instantiated or subclassed from outside and
 * serves only as a holder of static members.
 */
public abstract class Gmitohtml {
    /**
     * Stylesheet text kept as one constant. It holds normalization rules and layout for the
     * elements with ids content, navigationbar and navigationaddress. It also sets link colors,
     * including a navlink class whose visited color stays the same as its unvisited one. A
     * prefers-color-scheme: dark media block switches the page to white text on black and recolors
     * headings, links and inputs.
     */
    public static final String StyleCSS = "\n/*! normalize.css v8.0.1 | MIT License | github.com/necolas/normalize.css */\n\n/* Document\n   ========================================================================== */\n\n/**\n * 1. Correct the line height in all browsers.\n * 2. Prevent adjustments of font size after orientation changes in iOS.\n */\n\nhtml {\n  line-height: 1.15; /* 1 */\n  -webkit-text-size-adjust: 100%; /* 2 */\n}\n\n/* Sections\n   ========================================================================== */\n\n/**\n * Remove the margin in all browsers.\n */\n\nbody {\n  margin: 0;\n  width: 100%;\n}\n\n#content {\n  margin: 0.67em;\n}\n\n#navigationaddress {\n  box-sizing: border-box;\n  width: 100%\n}\n\n#navigationbar {\n  padding: 4px 21px 7px 21px;\n}\n\n/**\n * Render the main element consistently in IE.\n */\n\nmain {\n  display: block;\n}\n\n/**\n * Correct the font size and margin on h1 elements within section and\n * article contexts in Chrome, Firefox, and Safari.\n */\n\nh1 {\n  font-size: 2em;\n}\n\nh1, h2, h3, h4, h5, h6, h7 {\n  margin: 0.25em 0;\n}\n\n/* Grouping content\n   ========================================================================== */\n\n/**\n * 1. Add the correct box sizing in Firefox.\n * 2. Show the overflow in Edge and IE.\n */\n\nhr {\n  box-sizing: content-box; /* 1 */\n  height: 0; /* 1 */\n  overflow: visible; /* 2 */\n}\n\n/**\n * 1. Correct the inheritance and scaling of font size in all browsers.\n * 2. Correct the odd em font sizing in all browsers.\n */\n\npre {\n  font-family: monospace, monospace; /* 1 */\n  font-size: 1em; /* 2 */\nmargin: 0;\n}\n\n/* Text-level semantics\n   ========================================================================== */\n\n/**\n * Remove the gray background on active links in IE 10.\n */\n\na {\n  background-color: transparent;\n}\n\na {\n  color: #0000EE;\n  text-decoration: none;\n}\na:hover,\na:focus,\na:active {\n  color: #FF0000;\n  text-decoration: underline;\n}\na:visited {\n  color: #551A8B;\n}\n\na.navlink {\n  color: #0000EE;\n  text-decoration: none;\n}\na.navlink:hover,\na.navlink:focus,\na.navlink:active {\n  color: #FF0000;\n  text-decoration: underline;\n}\na.navlink:visited {\n  color: #0000EE;\n}\n\n/**\n * 1. Remove the bottom border in Chrome 57-\n * 2. Add the correct text decoration in Chrome, Edge, IE, Opera, and Safari.\n */\n\nabbr[title] {\n  border-bottom: none; /* 1 */\n  text-decoration: underline; /* 2 */\n  text-decoration: underline dotted; /* 2 */\n}\n\n/**\n * Add the correct font weight in Chrome, Edge, and Safari.\n */\n\nb,\nstrong {\n  font-weight: bolder;\n}\n\n/**\n * 1. Correct the inheritance and scaling of font size in all browsers.\n * 2. Correct the odd em font sizing in all browsers.\n */\n\ncode,\nkbd,\nsamp {\n  font-family: monospace, monospace; /* 1 */\n  font-size: 1em; /* 2 */\n}\n\n/**\n * Add the correct font size in all browsers.\n */\n\nsmall {\n  font-size: 80%;\n}\n\n/**\n * Prevent sub and sup elements from affecting the line height in\n * all browsers.\n */\n\nsub,\nsup {\n  font-size: 75%;\n  line-height: 0;\n  position: relative;\n  vertical-align: baseline;\n}\n\nsub {\n  bottom: -0.25em;\n}\n\nsup {\n  top: -0.5em;\n}\n\n/* Embedded content\n   ========================================================================== */\n\n/**\n * Remove the border on images inside links in IE 10.\n */\n\nimg {\n  border-style: none;\n}\n\n/* Forms\n   ========================================================================== */\n\n/**\n * 1. Change the font styles in all browsers.\n * 2. Remove the margin in Firefox and Safari.\n */\n\nbutton,\ninput,\noptgroup,\nselect,\ntextarea {\n  font-family: inherit; /* 1 */\n  font-size: 100%; /* 1 */\n  line-height: 1.15; /* 1 */\n  margin: 0; /* 2 */\n}\n\n/**\n * Show the overflow in IE.\n * 1. Show the overflow in Edge.\n */\n\nbutton,\ninput { /* 1 */\n  overflow: visible;\n}\n\n/**\n * Remove the inheritance of text transform in Edge, Firefox, and IE.\n * 1. Remove the inheritance of text transform in Firefox.\n */\n\nbutton,\nselect { /* 1 */\n  text-transform: none;\n}\n\n/**\n * Correct the inability to style clickable types in iOS and Safari.\n */\n\nbutton,\n[type=\"button\"],\n[type=\"reset\"],\n[type=\"submit\"] {\n  -webkit-appearance: button;\n}\n\n/**\n * Remove the inner border and padding in Firefox.\n */\n\nbutton::-moz-focus-inner,\n[type=\"button\"]::-moz-focus-inner,\n[type=\"reset\"]::-moz-focus-inner,\n[type=\"submit\"]::-moz-focus-inner {\n  border-style: none;\n  padding: 0;\n}\n\n/**\n * Restore the focus styles unset by the previous rule.\n */\n\nbutton:-moz-focusring,\n[type=\"button\"]:-moz-focusring,\n[type=\"reset\"]:-moz-focusring,\n[type=\"submit\"]:-moz-focusring {\n  outline: 1px dotted ButtonText;\n}\n\n/**\n * Correct the padding in Firefox.\n */\n\nfieldset {\n  padding: 0.35em 0.75em 0.625em;\n}\n\n/**\n * 1. Correct the text wrapping in Edge and IE.\n * 2. Correct the color inheritance from fieldset elements in IE.\n * 3. Remove the padding so developers are not caught out when they zero out\n *    fieldset elements in all browsers.\n */\n\nlegend {\n  box-sizing: border-box; /* 1 */\n  color: inherit; /* 2 */\n  display: table; /* 1 */\n  max-width: 100%; /* 1 */\n  padding: 0; /* 3 */\n  white-space: normal; /* 1 */\n}\n\n/**\n * Add the correct vertical alignment in Chrome, Firefox, and Opera.\n */\n\nprogress {\n  vertical-align: baseline;\n}\n\n/**\n * Remove the default vertical scrollbar in IE 10+.\n */\n\ntextarea {\n  overflow: auto;\n}\n\n/**\n * 1. Add the correct box sizing in IE 10.\n * 2. Remove the padding in IE 10.\n */\n\n[type=\"checkbox\"],\n[type=\"radio\"] {\n  box-sizing: border-box; /* 1 */\n  padding: 0; /* 2 */\n}\n\n/**\n * Correct the cursor style of increment and decrement buttons in Chrome.\n */\n\n[type=\"number\"]::-webkit-inner-spin-button,\n[type=\"number\"]::-webkit-outer-spin-button {\n  height: auto;\n}\n\n/**\n * 1. Correct the odd appearance in Chrome and Safari.\n * 2. Correct the outline style in Safari.\n */\n\n[type=\"search\"] {\n  -webkit-appearance: textfield; /* 1 */\n  outline-offset: -2px; /* 2 */\n}\n\n/**\n * Remove the inner padding in Chrome and Safari on macOS.\n */\n\n[type=\"search\"]::-webkit-search-decoration {\n  -webkit-appearance: none;\n}\n\n/**\n * 1. Correct the inability to style clickable types in iOS and Safari.\n * 2. Change font properties to inherit in Safari.\n */\n\n::-webkit-file-upload-button {\n  -webkit-appearance: button; /* 1 */\n  font: inherit; /* 2 */\n}\n\n/* Interactive\n   ========================================================================== */\n\n/*\n * Add the correct display in Edge, IE 10+, and Firefox.\n */\n\ndetails {\n  display: block;\n}\n\n/*\n * Add the correct display in all browsers.\n */\n\nsummary {\n  display: list-item;\n}\n\n/* Misc\n   ========================================================================== */\n\n/**\n * Add the correct display in IE 10+.\n */\n\ntemplate {\n  display: none;\n}\n\n/**\n * Add the correct display in IE 10.\n */\n\n[hidden] {\n  display: none;\n}\n\n@media (prefers-color-scheme: dark) {\n  body {\n    color: white;\n    background-color: black;\n  }\n\n  h1, h2, h3, h4, h5, h6 {\n    color: white;\n  }\n\n  a {\n    color: rgb(26, 168, 245);\n    text-decoration: none;\n  }\n  a:hover,\n  a:focus,\n  a:active {\n    color: rgb(24, 151, 219);\n    text-decoration: underline;\n  }\n  a:visited {\n    color: rgb(200, 118, 255);\n  }\n\n  a.navlink {\n    color: rgb(26, 168, 245);\n    text-decoration: none;\n  }\n  a.navlink:hover,\n  a.navlink:focus,\n  a.navlink:active {\n    color: rgb(24, 151, 219);\n    text-decoration: underline;\n  }\n  a.navlink:visited {\n    color: rgb(26, 168, 245);\n  }\n\n  input {\n    background-color: black;\n    color: white;\n    border-color: gray;\n    border-width: 0.3em;\n    border-style: solid;\n    padding: 0.5em;\n  }\n}\n";
    private Gmitohtml() {}

    /**
     * Takes a URL and a title, while removeBookmark below takes only the URL.
     */
    public static native void addBookmark(String url, String title);

    /**
     * Passes the page as raw bytes together with its URL and returns bytes. No charset crosses the
     * boundary, so both sides deal only in byte arrays.
     */
    public static native byte[] convert(byte[] page, String url);

    /**
     * Pairs with setConfig below; each getter on the returned proxy reads native state on every
     * call.
     */
    public static native AppConfig getConfig();

    /**
     * Paired by name with setErrInvalidCertificate; both carry a java.lang.Exception across the
     * native boundary.
     */
    public static native Exception getErrInvalidCertificate();

    /**
     * Paired by name with setErrInvalidURL, in the same arrangement as the certificate error
     * above.
     */
    public static native Exception getErrInvalidURL();

    public static native long lastRequestTime();

    public static native void removeBookmark(String url);

    /**
     * Takes the certificate and key as raw byte arrays for a given URL, unlike CertConfig, which
     * holds both as strings.
     */
    public static native void setClientCertificate(String url, byte[] cert, byte[] key);

    public static native void setConfig(AppConfig c);

    public static native void setErrInvalidCertificate(Exception v);

    public static native void setErrInvalidURL(Exception v);

    /**
     * Takes host and port as separate strings plus a flag for HTTPS, so a port such as "8080" is
     * passed as text and not parsed on the Java side.
     */
    public static native void startDaemon(String host, String port, boolean https);

    /**
     * Called from the static initializer right after Seq.touch, which makes sure the Seq class is
     * initialized first.
     */
    private static native void _init();

    static { Seq.touch(); _init(); }

    /**
     * Empty on purpose of its effect: any call forces this class to load and so runs its static
     * initializer. AppConfig and CertConfig call it from their own static blocks, so constructing
     * either sets up the native side first.
     */
    public static void touch() {}
}
