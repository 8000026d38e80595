// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);

    void error(String format, Object... args);

    void error(Throwable throwable);
}
