// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.commons.log;

import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * Structured log entries, one line each (event, context, key=value pairs), handed on to
 * java.util.logging at the entry's level.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class SimpleLogger {
    private final Logger logger;

    public static SimpleLogger of(Class<?> type) {
        return new SimpleLogger(Logger.getLogger(type.getName()));
    }

    public Entry entry(String event) {
        return new Entry(new StringBuilder(event));
    }

    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public class Entry {
        private final StringBuilder line;

        public Entry context(TracingContext context) {
            return with("context", context);
        }

        public Entry with(String key, Object value) {
            line.append(' ').append(key).append('=').append(value);
            return this;
        }

        public void debug() {
            logger.log(Level.FINE, line::toString);
        }

        public void info() {
            logger.log(Level.INFO, line::toString);
        }

        public void warn() {
            logger.log(Level.WARNING, line::toString);
        }

        public void error() {
            logger.log(Level.SEVERE, line::toString);
        }

        public void error(Throwable thrown) {
            logger.log(Level.SEVERE, thrown, line::toString);
        }
    }
}
