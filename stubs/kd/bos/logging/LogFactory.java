// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands the platform's log calls on to slf4j.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = LoggerFactory.getLogger(type);
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                logger.info(format, args);
            }

            @Override
            public void error(String format, Object... args) {
                logger.error(format, args);
            }

            @Override
            public void error(Throwable throwable) {
                logger.error(throwable.getMessage(), throwable);
            }
        };
    }
}
