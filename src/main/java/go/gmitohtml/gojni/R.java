package go.gmitohtml.gojni;

public final class R {
    private R() {}  // uninstantiable
}
