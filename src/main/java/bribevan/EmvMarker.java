/*
 * Empty interface with no members, usable only as a type marker.
 */
package bribevan;

public interface EmvMarker {
}
