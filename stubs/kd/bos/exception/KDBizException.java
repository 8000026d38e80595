// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
