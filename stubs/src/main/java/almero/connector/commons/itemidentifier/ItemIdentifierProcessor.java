// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.commons.itemidentifier;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import almero.connector.common.ItemIdentifier;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

/**
 * Parses, then processes each identifier in turn; an identifier whose parsing or processing
 * throws or gives null yields the default result instead.
 *
 * @param <P> what an identifier is parsed into
 * @param <R> what processing gives for one identifier
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ItemIdentifierProcessor<P, R> {

    private static final SimpleLogger log = SimpleLogger.of(ItemIdentifierProcessor.class);

    private final String name;
    private final Function<ItemIdentifier, P> parser;
    private final Function<P, R> processor;
    private final Supplier<R> defaultResult;

    public static Builder<ItemIdentifier, Object> builder(String name) {
        return new Builder<>(name, null, null, null);
    }

    public Stream<R> process(String connectionName, Stream<ItemIdentifier> identifiers) {
        return identifiers.map(identifier -> processOne(connectionName, identifier));
    }

    private R processOne(String connectionName, ItemIdentifier identifier) {
        try {
            P parsed = parser.apply(identifier);
            R result = parsed == null ? null : processor.apply(parsed);
            if (result != null) {
                return result;
            }
        } catch (RuntimeException e) {
            log.entry(name)
                    .context(TracingContext.extractItem(connectionName, identifier))
                    .error(e);
        }
        return defaultResult.get();
    }

    /**
     * Each of parser and processor gives a builder typed by what it returns.
     */
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static class Builder<P, R> {
        private final String name;
        private final Function<ItemIdentifier, P> parser;
        private final Function<P, R> processor;
        private final Supplier<R> defaultResult;

        public <Q> Builder<Q, R> parser(Function<ItemIdentifier, Q> parser) {
            return new Builder<>(name, parser, null, defaultResult);
        }

        public <S> Builder<P, S> processor(Function<P, S> processor) {
            return new Builder<>(name, parser, processor, null);
        }

        public Builder<P, R> defaultResult(Supplier<R> defaultResult) {
            return new Builder<>(name, parser, processor, defaultResult);
        }

        public ItemIdentifierProcessor<P, R> build() {
            return new ItemIdentifierProcessor<>(name, parser, processor, defaultResult);
        }
    }
}
