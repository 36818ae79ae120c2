// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * One connection's settings as the host builds them: a code, a name and key/value pairs.
 */
@RequiredArgsConstructor
public class ConnectionConfiguration {
    @Getter
    private final String connectionCode;
    @Getter
    private final String connectionName;
    private final Map<String, String> values;

    public String getString(String key) {
        return getStringOptional(key).orElseThrow(() -> new NoSuchElementException("Missing configuration key: " + key));
    }

    public Optional<String> getStringOptional(String key) {
        return Optional.ofNullable(values.get(key));
    }

    public Optional<Boolean> getBooleanOptional(String key) {
        return getStringOptional(key).map(value -> Boolean.parseBoolean(value.trim()));
    }
}
