// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.context;

/**
 * The request's context. The stand-in has no sign-in: every request runs as one user.
 */
public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return 1L;
    }
}
