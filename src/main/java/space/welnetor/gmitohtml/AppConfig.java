/*
 * Wraps a natively held configuration object, identified by an integer refnum, whose one property,
 * ConvertImages, is read and written through native accessors. Equality, hashing and the text form
 * all read that live value.
 */
package space.welnetor.gmitohtml;

import go.Seq;

public final class AppConfig implements Seq.Proxy {
    static {
        Gmitohtml.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Adopts an existing native object and registers this proxy under its refnum.
     */
    public AppConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public AppConfig() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public final native boolean getConvertImages();
    public final native void setConvertImages(boolean v);

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AppConfig").append("{");
        b.append("ConvertImages:").append(getConvertImages()).append(",");
        return b.append("}").toString();
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AppConfig)) {
            return false;
        }
        AppConfig that = (AppConfig)o;
        return this.getConvertImages() == that.getConvertImages();
    }

    @Override public int hashCode() {
        // Matches equals by hashing only the flag: true gives 31 + 1231 = 1262.
        return java.util.Arrays.hashCode(new Object[] {getConvertImages()});
    }

    private static native int __New();
}
