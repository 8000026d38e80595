// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.dataentity.resource;

/**
 * The stand-in has one language: a text is returned as written.
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
