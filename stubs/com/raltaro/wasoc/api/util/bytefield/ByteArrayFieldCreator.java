// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.util.bytefield;

/**
 * Marker for field-layout helpers of byte-array telegrams. The project only names the type (its
 * runtime serialisation leaves properties of this type out); this stand-in needs no members.
 */
public abstract class ByteArrayFieldCreator {
}
