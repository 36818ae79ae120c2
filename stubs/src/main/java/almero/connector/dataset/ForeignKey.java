// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.dataset;

import java.util.List;

import lombok.Builder;
import lombok.Value;

import almero.connector.common.ItemIdentifier;

/**
 * Source fields of one dataset that point at fields of another.
 */
@Value
@Builder
public class ForeignKey {
    String name;
    List<ItemIdentifier> sourceFieldIdentifiers;
    ItemIdentifier targetDatasetIdentifier;
    List<ItemIdentifier> targetFieldIdentifiers;

    public static class ForeignKeyBuilder {
        public ForeignKeyBuilder sourceFieldIdentifiers(ItemIdentifier... identifiers) {
            this.sourceFieldIdentifiers = List.of(identifiers);
            return this;
        }

        public ForeignKeyBuilder targetFieldIdentifiers(ItemIdentifier... identifiers) {
            this.targetFieldIdentifiers = List.of(identifiers);
            return this;
        }
    }
}
