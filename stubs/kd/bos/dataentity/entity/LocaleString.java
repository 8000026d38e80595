// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
