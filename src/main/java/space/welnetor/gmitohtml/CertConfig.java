/*
 * Wraps a natively held certificate configuration, identified by a refnum, with Cert and Key
 * string properties read and written through native accessors. A proxy comes either from an
 * existing refnum or from __New, and every comparison reads the current native values.
 */
package space.welnetor.gmitohtml;

import go.Seq;

public final class CertConfig implements Seq.Proxy {
    static {
        Gmitohtml.touch();
    }

    private final int refnum;

    /**
     * Registers one more reference to the native object before returning its number.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public CertConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public CertConfig() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public final native String getCert();
    public final native void setCert(String v);

    public final native String getKey();
    public final native void setKey(String v);

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("CertConfig").append("{");
        b.append("Cert:").append(getCert()).append(",");
        b.append("Key:").append(getKey()).append(",");
        return b.append("}").toString();
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof CertConfig)) {
            return false;
        }
        CertConfig that = (CertConfig)o;
        // Null-safe: two null fields match, and hashCode then yields 31 * 31 = 961.
        return ((this.getCert() == null) ? (that.getCert() == null) : this.getCert().equals(that.getCert())) &&
               ((this.getKey() == null) ? (that.getKey() == null) : this.getKey().equals(that.getKey()));
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getCert(), getKey()});
    }

    private static native int __New();
}
